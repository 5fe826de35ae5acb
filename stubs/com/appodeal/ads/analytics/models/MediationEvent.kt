// Stand-in for Appodeal SDK core's analytics model com.appodeal.ads.analytics.models.MediationEvent and WaterfallResult.
package com.appodeal.ads.analytics.models

import com.appodeal.ads.modules.common.internal.adtype.AdType

sealed interface WaterfallResult {
    class Loaded(val ecpm: Double) : WaterfallResult
    object NoFill : WaterfallResult
}

sealed class MediationEvent(val adType: AdType, val impressionId: String?, val mainId: String?) : Event {
    class WaterfallStart(adType: AdType, impressionId: String?, mainId: String?) :
        MediationEvent(adType, impressionId, mainId)
    class WaterfallFinish(adType: AdType, impressionId: String?, mainId: String?, val result: WaterfallResult) :
        MediationEvent(adType, impressionId, mainId)
    class WaterfallCancel(adType: AdType, impressionId: String?, mainId: String?, val result: WaterfallResult) :
        MediationEvent(adType, impressionId, mainId)
    class WaterfallRoundStart(val waterfallType: WaterfallType, adType: AdType, impressionId: String?, mainId: String?) :
        MediationEvent(adType, impressionId, mainId)
    class WaterfallRoundFinish(
        val waterfallType: WaterfallType, adType: AdType, impressionId: String?, mainId: String?,
        val result: WaterfallResult
    ) : MediationEvent(adType, impressionId, mainId)
}
