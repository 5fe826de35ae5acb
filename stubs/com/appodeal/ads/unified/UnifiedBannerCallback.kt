// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedBannerCallback.
package com.appodeal.ads.unified

import android.view.View
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData

interface UnifiedBannerCallback : UnifiedAdCallback {
    fun onAdLoaded(view: View, height: Int, impressionLevelData: ImpressionLevelData?)
}
