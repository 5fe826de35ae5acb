/*
 * Checks that each analytics event turns into the flat parameter map that toEventParams returns,
 * with one assertion per event type. The shared parameter objects (AdUnitParams,
 * AdImpressionParams) are spread into the event's own keys. Booleans and load results become the
 * strings TRUE or FALSE, and an event with no fields gives an empty map.
 */
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.analytics.models.AdImpressionEvent
import com.appodeal.ads.analytics.models.AdImpressionParams
import com.appodeal.ads.analytics.models.AdUnitParams
import com.appodeal.ads.analytics.models.AdUnitsEvent
import com.appodeal.ads.analytics.models.ApiResult
import com.appodeal.ads.analytics.models.MediationEvent
import com.appodeal.ads.analytics.models.PublicApiEvent
import com.appodeal.ads.analytics.models.RenderResult
import com.appodeal.ads.analytics.models.SdkInternalEvent
import com.appodeal.ads.analytics.models.WaterfallResult
import com.appodeal.ads.analytics.models.WaterfallType
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.revenue.RevenuePrecision
import org.junit.Assert.assertEquals
import org.junit.Test

class EventParamsTest {

    @Test
    fun eachEventBecomesItsParameterMap() {
        // The six arguments become waterfall_type, ad_type, impid, adunit_name, ecpm and network
        // in the map below. AdType.Rewarded appears as REWARDED_VIDEO rather than under its enum
        // name.
        val unit = AdUnitParams(WaterfallType("main"), AdType.Rewarded, "imp-1", "unit", 1.5, "net")
        // The revenue keys follow the unit's keys, and precision holds the raw code of
        // RevenuePrecision.Exact, not the enum itself.
        assertEquals(mapOf("waterfall_type" to "main", "ad_type" to "REWARDED_VIDEO", "impid" to "imp-1",
            "adunit_name" to "unit", "ecpm" to 1.5, "network" to "net", "revenue" to 0.002,
            "precision" to RevenuePrecision.Exact.code, "currency" to "USD", "demand_source" to "dsp"),
            AdUnitsEvent.AdUnitRevenue(unit, 0.002, RevenuePrecision.Exact, "USD", "dsp").toEventParams())

        val shown = AdImpressionParams(AdType.Mrec, "imp-2", "placement", "net", "unit", 2.0)
        // A null SDK error stays in the map as a key with a null value and is not dropped, so the
        // expected map must list appodeal_sdk_error.
        assertEquals(mapOf("ad_type" to "MREC", "impid" to "imp-2", "placement_id" to "placement",
            "network" to "net", "adunit_name" to "unit", "ecpm" to 2.0, "network_error" to "timeout",
            "appodeal_sdk_error" to null),
            AdImpressionEvent.AdShowFailed(shown, "timeout", null).toEventParams())

        // Loaded carries its eCPM, so one result gives both result TRUE and ecpm 3.0.
        assertEquals(mapOf("ad_type" to "BANNER", "impid" to "imp-3", "main_id" to "m", "result" to "TRUE", "ecpm" to 3.0),
            MediationEvent.WaterfallFinish(AdType.Banner, "imp-3", "m", WaterfallResult.Loaded(3.0)).toEventParams())
        // NoFill gives result FALSE and no ecpm key at all, unlike Loaded above.
        assertEquals(mapOf("waterfall_type" to "pre", "ad_type" to "NATIVE", "impid" to "imp-4", "main_id" to "m",
            "result" to "FALSE"),
            MediationEvent.WaterfallRoundFinish(WaterfallType("pre"), AdType.Native, "imp-4", "m", WaterfallResult.NoFill)
                .toEventParams())

        // The Boolean true is written as the string TRUE.
        assertEquals(mapOf("ad_type" to "INTERSTITIAL", "result" to "TRUE"),
            PublicApiEvent.SdkApiIsLoaded(AdType.Interstitial, true).toEventParams())
        // The text of ApiResult passes through unchanged as the result.
        assertEquals(mapOf("ad_type" to "BANNER", "result" to "shown"),
            PublicApiEvent.SdkApiShow(AdType.Banner, ApiResult("shown")).toEventParams())
        // An event without fields gives an empty map, not null.
        assertEquals(emptyMap<String, Any?>(), PublicApiEvent.SdkApiInitialized.toEventParams())

        // The timestamps must stay Long: boxed Long 1500 does not equal Int 1500, so Int literals
        // here would fail the comparison.
        assertEquals(mapOf("timestamp_start" to 1500L, "timestamp_finish" to 1800L, "result" to "FALSE"),
            SdkInternalEvent.SdkInternalInit(1500L, 1800L, false).toEventParams())
        // SdkRender carries only a start timestamp, with no timestamp_finish.
        assertEquals(mapOf("ad_type" to "MREC", "timestamp_start" to 10L, "result" to "rendered"),
            SdkInternalEvent.SdkRender(AdType.Mrec, 10L, RenderResult("rendered")).toEventParams())
    }
}
