// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedNativeCallback.
package com.appodeal.ads.unified

import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData

interface UnifiedNativeCallback : UnifiedAdCallback {
    fun onAdLoaded(nativeAd: UnifiedNativeAd, impressionLevelData: ImpressionLevelData?)
}
