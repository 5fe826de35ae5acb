// Stand-in for Appodeal SDK's com.appodeal.ads.RewardedVideoCallbacks.
package com.appodeal.ads

/**
 * Unlike Appodeal's interface, this stub declares no show-failed, expired or clicked callback.
 */
interface RewardedVideoCallbacks {
    fun onRewardedVideoLoaded(isPrecache: Boolean)
    fun onRewardedVideoFailedToLoad()
    fun onRewardedVideoShown()
    fun onRewardedVideoFinished(amount: Double, currency: String)
    fun onRewardedVideoClosed(finished: Boolean)
}
