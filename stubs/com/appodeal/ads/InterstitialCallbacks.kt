// Stand-in for Appodeal SDK's com.appodeal.ads.InterstitialCallbacks.
package com.appodeal.ads

interface InterstitialCallbacks {
    fun onInterstitialLoaded(isPrecache: Boolean)
    fun onInterstitialFailedToLoad()
    fun onInterstitialShown()
    fun onInterstitialShowFailed()
    fun onInterstitialClicked()
    fun onInterstitialExpired()
    fun onInterstitialClosed()
}
