package com.mingle.twine.utils.ads.callbacks

import com.appodeal.ads.RewardedVideoCallbacks

/**
 * Subclasses override the notify hooks, which AppodealHelper calls, and the SDK callbacks they
 * need; the SDK overrides here are empty.
 */
open class AppodealRewardedVideoCallbacks : RewardedVideoCallbacks {

    open fun onRewardedVideoNotReady() {
        //Called by AppodealHelper when no rewarded video is loaded
    }

    open fun notifyShown() {
        //Called by AppodealHelper once show has been requested
    }

    override fun onRewardedVideoLoaded(isPrecache: Boolean) {
        //Called when rewarded video is loaded
    }

    override fun onRewardedVideoFailedToLoad() {
        //Called when rewarded video failed to load
    }

    override fun onRewardedVideoShown() {
        //Called when rewarded video is shown
    }

    override fun onRewardedVideoFinished(amount: Double, currency: String) {
        //Called when rewarded video is viewed until the end
    }

    override fun onRewardedVideoClosed(finished: Boolean) {
        //Called when rewarded video is closed
    }
}
