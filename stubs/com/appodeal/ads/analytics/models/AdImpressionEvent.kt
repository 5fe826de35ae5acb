// Stand-in for Appodeal SDK core's analytics model com.appodeal.ads.analytics.models.AdImpressionEvent.
package com.appodeal.ads.analytics.models

import com.appodeal.ads.modules.common.internal.adtype.AdType

class AdImpressionParams(
    val adType: AdType,
    val impressionId: String?,
    val placementId: String?,
    val adNetwork: String?,
    val adUnitName: String?,
    val ecpm: Double?
)

sealed class AdImpressionEvent(val adImpressionParams: AdImpressionParams) : Event {
    class AdShown(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdRewarded(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdClicked(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdClosed(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdViewRender(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdShowFailed(
        params: AdImpressionParams,
        val networkError: String?,
        val appodealSdkError: String?
    ) : AdImpressionEvent(params)
}
