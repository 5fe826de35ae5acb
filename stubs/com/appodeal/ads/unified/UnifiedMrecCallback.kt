// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedMrecCallback.
package com.appodeal.ads.unified

import android.view.View
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData

interface UnifiedMrecCallback : UnifiedAdCallback {
    fun onAdLoaded(view: View, impressionLevelData: ImpressionLevelData?)
}
