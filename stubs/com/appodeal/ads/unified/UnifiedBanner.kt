// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedBanner.
package com.appodeal.ads.unified

abstract class UnifiedBanner<AdUnitParams> : UnifiedAd<UnifiedBannerParams, AdUnitParams, UnifiedBannerCallback>() {
    /** The core re-requests the banner on rotation when an adapter asks for it; nothing rotates here. */
    fun setRefreshOnRotate(refreshOnRotate: Boolean) = Unit
}
