package com.mingle.twine.utils.ads.callbacks

import com.appodeal.ads.InterstitialCallbacks

/**
 * Subclasses override the notify hooks; the SDK overrides here are empty except
 * onInterstitialClosed, which forwards to notifyClosed.
 */
open class AppodealInterstitialCallbacks : InterstitialCallbacks {


    override fun onInterstitialLoaded(isPrecache: Boolean) {
        //Called when interstitial is loaded
    }

    open fun notifyClicked() {
    }

    override fun onInterstitialFailedToLoad() {
        //Called when interstitial failed to load
    }

    override fun onInterstitialShown() {
        //Called when interstitial is shown
    }

    override fun onInterstitialShowFailed() {
        //Called when interstitial failed to show
    }

    override fun onInterstitialClicked() {
        //Called when interstitial is clicked
    }


    open fun notifyExpired() {
    }

    override fun onInterstitialExpired() {
        //Called when interstitial's loaded data is expired
    }

    open fun notifyClosed() {
        //Called when interstitial is closed
    }

    override fun onInterstitialClosed() {
        // An exception thrown by a subclass's notifyClosed is caught and printed so it never
        // propagates back into the ad SDK callback.
        try {
            notifyClosed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
