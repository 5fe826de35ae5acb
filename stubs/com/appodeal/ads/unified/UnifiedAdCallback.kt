// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedAdCallback (what every Unified* callback has).
package com.appodeal.ads.unified

import com.appodeal.ads.ShowError
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.networking.LoadingError

interface UnifiedAdCallback {
    fun onAdLoadFailed(error: LoadingError?)
    fun onAdShowFailed(error: ShowError)
    fun onAdClicked()
    fun onAdRevenueReceived(impressionLevelData: ImpressionLevelData?)
    fun printError(message: String?, code: Int?)
}
