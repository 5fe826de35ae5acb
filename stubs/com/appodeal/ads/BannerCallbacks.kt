// Stand-in for Appodeal SDK's com.appodeal.ads.BannerCallbacks.
package com.appodeal.ads

interface BannerCallbacks {
    fun onBannerFailedToLoad()
}
