// Stand-in for Appodeal SDK core's analytics model com.appodeal.ads.analytics.models.AdUnitsEvent.
package com.appodeal.ads.analytics.models

import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.revenue.RevenuePrecision

class AdUnitParams(
    val waterfallType: WaterfallType,
    val adType: AdType,
    val impressionId: String?,
    val adUnitName: String?,
    val ecpm: Double?,
    val adNetwork: String?
)

sealed class AdUnitsEvent(val adUnitParams: AdUnitParams) : Event {
    class AdUnitStart(adUnitParams: AdUnitParams) : AdUnitsEvent(adUnitParams)
    class AdUnitExpired(adUnitParams: AdUnitParams) : AdUnitsEvent(adUnitParams)
    class AdUnitFinish(adUnitParams: AdUnitParams, val result: AdUnitResult) : AdUnitsEvent(adUnitParams)
    class AdUnitRevenue(
        adUnitParams: AdUnitParams,
        val revenue: Double,
        val precision: RevenuePrecision?,
        val currency: String?,
        val demandSource: String?
    ) : AdUnitsEvent(adUnitParams)
}
