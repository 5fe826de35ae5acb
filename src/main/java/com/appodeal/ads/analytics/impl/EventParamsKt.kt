/*
 * Turns each analytics event subtype into a flat map of string keys to values for reporting. One
 * extension function dispatches through nested when expressions with no else branch, so adding a
 * new event subtype leaves these expressions non-exhaustive until a branch is written for it.
 * Ad-unit and impression events first build a shared base map from their params object, then
 * append subtype-specific entries with map addition. The other event families are built per
 * subtype. Boolean outcomes become the strings "TRUE" or "FALSE", and ad types go through
 * toAnalyticsAdType.
 */
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.analytics.models.AdImpressionEvent
import com.appodeal.ads.analytics.models.AdUnitsEvent
import com.appodeal.ads.analytics.models.AppEvent
import com.appodeal.ads.analytics.models.Event
import com.appodeal.ads.analytics.models.MediationEvent
import com.appodeal.ads.analytics.models.PublicApiEvent
import com.appodeal.ads.analytics.models.SdkInternalEvent
import com.appodeal.ads.analytics.models.WaterfallResult

// Builds the analytics parameter map for an event; events without parameters yield an empty map.
internal fun Event.toEventParams(): EventParams {
    // Binding this to event lets every nested branch smart-cast to the matched subtype and read
    // that subtype's own fields, such as result, revenue or isLoaded.
    return when (val event = this) {
        is AppEvent -> emptyMap()

        is AdUnitsEvent -> {
            // These keys are shared by all four ad-unit subtypes; waterfall_type is sent as the
            // type's code, not its name.
            val params: EventParams = mapOf(
                "waterfall_type" to event.adUnitParams.waterfallType.code,
                "ad_type" to event.adUnitParams.adType.toAnalyticsAdType(),
                "impid" to event.adUnitParams.impressionId,
                "adunit_name" to event.adUnitParams.adUnitName,
                "ecpm" to event.adUnitParams.ecpm,
                "network" to event.adUnitParams.adNetwork,
            )
            // Map plus returns a new map with the subtype entries after the common ones; a
            // duplicate key would take the right-hand value, though none overlap here. An
            // AdUnitFinish gives the six common keys plus result, seven in all. For AdUnitRevenue,
            // a null precision still emits the precision key, with a null value.
            params + when (event) {
                is AdUnitsEvent.AdUnitStart, is AdUnitsEvent.AdUnitExpired -> emptyMap()
                is AdUnitsEvent.AdUnitFinish -> mapOf("result" to event.result.code)
                is AdUnitsEvent.AdUnitRevenue -> mapOf(
                    "revenue" to event.revenue,
                    "precision" to event.precision?.code,
                    "currency" to event.currency,
                    "demand_source" to event.demandSource
                )
            }
        }

        is AdImpressionEvent -> {
            // Impression events carry placement_id but no waterfall_type, unlike ad-unit events,
            // giving six base keys.
            val params: EventParams = mapOf(
                "ad_type" to event.adImpressionParams.adType.toAnalyticsAdType(),
                "impid" to event.adImpressionParams.impressionId,
                "placement_id" to event.adImpressionParams.placementId,
                "network" to event.adImpressionParams.adNetwork,
                "adunit_name" to event.adImpressionParams.adUnitName,
                "ecpm" to event.adImpressionParams.ecpm
            )
            // Only AdShowFailed adds fields, sending network_error and appodeal_sdk_error side by
            // side. The other five impression subtypes keep just the six base keys.
            params + when (event) {
                is AdImpressionEvent.AdShown,
                is AdImpressionEvent.AdRewarded,
                is AdImpressionEvent.AdClicked,
                is AdImpressionEvent.AdClosed,
                is AdImpressionEvent.AdViewRender -> emptyMap()
                is AdImpressionEvent.AdShowFailed -> mapOf(
                    "network_error" to event.networkError,
                    "appodeal_sdk_error" to event.appodealSdkError
                )
            }
        }

        is MediationEvent -> when (event) {
            is MediationEvent.WaterfallStart -> mapOf(
                "ad_type" to event.adType.toAnalyticsAdType(),
                "impid" to event.impressionId,
                "main_id" to event.mainId
            )

            is MediationEvent.WaterfallFinish -> buildMap {
                // buildMap is used because the key set varies with the outcome. Loaded yields five
                // entries: ad_type, impid, main_id, result TRUE and ecpm. NoFill yields four, with
                // result FALSE and no ecpm key.
                put("ad_type", event.adType.toAnalyticsAdType())
                put("impid", event.impressionId)
                put("main_id", event.mainId)
                // Loaded is matched by type and carries ecpm, while NoFill is matched by equality
                // with no type check.
                when (val result = event.result) {
                    is WaterfallResult.Loaded -> {
                        put("result", "TRUE")
                        put("ecpm", result.ecpm)
                    }
                    WaterfallResult.NoFill -> put("result", "FALSE")
                }
            }

            is MediationEvent.WaterfallCancel -> buildMap {
                // Same layout as WaterfallFinish, so a cancelled waterfall still reports whether
                // it had loaded and, if it had, its ecpm.
                put("ad_type", event.adType.toAnalyticsAdType())
                put("impid", event.impressionId)
                put("main_id", event.mainId)
                when (val result = event.result) {
                    is WaterfallResult.Loaded -> {
                        put("result", "TRUE")
                        put("ecpm", result.ecpm)
                    }
                    WaterfallResult.NoFill -> put("result", "FALSE")
                }
            }

            is MediationEvent.WaterfallRoundStart -> mapOf(
                "waterfall_type" to event.waterfallType.code,
                "ad_type" to event.adType.toAnalyticsAdType(),
                "impid" to event.impressionId,
                "main_id" to event.mainId
            )
            is MediationEvent.WaterfallRoundFinish -> buildMap {
                // Round events put waterfall_type in front of the waterfall keys, so a loaded
                // round yields six entries and a no-fill round yields five.
                put("waterfall_type", event.waterfallType.code)
                put("ad_type", event.adType.toAnalyticsAdType())
                put("impid", event.impressionId)
                put("main_id", event.mainId)
                when (val result = event.result) {
                    is WaterfallResult.Loaded -> {
                        put("result", "TRUE")
                        put("ecpm", result.ecpm)
                    }
                    WaterfallResult.NoFill -> put("result", "FALSE")
                }
            }
        }

        is PublicApiEvent -> when (event) {
            // Initialization carries no ad type, so it reports an empty map. Every other public
            // API event sends ad_type. isLoaded becomes TRUE or FALSE, while the show and canShow
            // results are sent as their code.
            PublicApiEvent.SdkApiInitialized -> emptyMap()
            is PublicApiEvent.SdkApiCache -> mapOf(
                "ad_type" to event.adType.toAnalyticsAdType(),
            )

            is PublicApiEvent.SdkApiCanShow -> mapOf(
                "ad_type" to event.adType.toAnalyticsAdType(),
                "result" to event.result.code
            )

            is PublicApiEvent.SdkApiHide -> mapOf(
                "ad_type" to event.adType.toAnalyticsAdType(),
            )

            is PublicApiEvent.SdkApiShow -> mapOf(
                "ad_type" to event.adType.toAnalyticsAdType(),
                "result" to event.result.code
            )

            is PublicApiEvent.SdkApiIsLoaded -> mapOf(
                "ad_type" to event.adType.toAnalyticsAdType(),
                "result" to if (event.isLoaded) "TRUE" else "FALSE"
            )
        }

        is SdkInternalEvent -> when (event) {
            is SdkInternalEvent.SdkInternalInit -> {
                // Timestamps are passed through as the event's millisecond values, and request
                // success becomes the string TRUE or FALSE.
                mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to if(event.isRequestSuccessful) "TRUE" else "FALSE"
                )
            }
            is SdkInternalEvent.SdkInitializationFinished -> {
                // Initialization finish reports only its time span, with no result key.
                mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs
                )
            }
            is SdkInternalEvent.SdkInternalConfig -> {
                // Config uses the same three keys as SdkInternalInit.
                mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to if(event.isRequestSuccessful) "TRUE" else "FALSE"
                )
            }
            is SdkInternalEvent.SdkInternalCmp -> {
                // The Cmp event sends only its start and finish times, with no result key.
                mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs
                )
            }
            is SdkInternalEvent.SdkInternalGet -> {
                // Get adds ad_type to the timed-request keys, giving four entries.
                mapOf(
                    "ad_type" to event.adType.toAnalyticsAdType(),
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to if(event.isRequestSuccessful) "TRUE" else "FALSE"
                )
            }
            is SdkInternalEvent.SdkInternalPostBid -> {
                // Same key set as SdkInternalGet; only the event subtype differs.
                mapOf(
                    "ad_type" to event.adType.toAnalyticsAdType(),
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to if(event.isRequestSuccessful) "TRUE" else "FALSE"
                )
            }
            is SdkInternalEvent.SdkRender -> {
                // Render sends a start time but no finish time. Its result is the result object's
                // code, not a TRUE/FALSE string.
                mapOf(
                    "ad_type" to event.adType.toAnalyticsAdType(),
                    "timestamp_start" to event.timestampStartMs,
                    "result" to event.result.code
                )
            }
        }
    }
}
