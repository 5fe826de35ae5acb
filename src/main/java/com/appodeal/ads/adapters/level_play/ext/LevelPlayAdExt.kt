/*
 * Converts LevelPlay and IronSource SDK objects into Appodeal types. Two functions turn ad info
 * into ImpressionLevelData, one maps LevelPlay error codes to a LoadingError, and a lazily built
 * listener forwards app resume and pause to IronSource. Both converters follow the same path. They
 * read revenue and precision, and when revenue is zero they use the SDK's hidden ImpressionData
 * found through reflection. Then they derive a CPM, map precision to a RevenuePrecision, log a
 * JSON snapshot and wrap the result. They return null if any step throws.
 */
package com.appodeal.ads.adapters.level_play.ext

import com.appodeal.ads.ext.jsonObject
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.revenue.RevenuePrecision
import com.appodeal.ads.unified.UnifiedAppStateChangeListener
import com.appodeal.ads.utils.app.AppState
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

/**
 * lazy makes every read of appStateListener return the same listener instance, created on first
 * access.
 */
internal val appStateListenerLazy = lazy {
    UnifiedAppStateChangeListener { activity, appState, isActivity ->
        if (!isActivity) {
            when (appState) {
                AppState.Resumed -> IronSource.onResume(activity)
                AppState.Paused -> IronSource.onPause(activity)
                else -> Unit
            }
        }
    }
}

internal val appStateListener: UnifiedAppStateChangeListener by appStateListenerLazy

internal fun AdInfo.adInfoToImpressionLevelData(): ImpressionLevelData? {
    // runCatching turns any exception into a null result instead of letting it reach the caller.
    return runCatching {
        var revenue = revenue
        var precision = precision
        // Zero revenue: fall back to the SDK's impression data of the same ad unit and auction
        if (revenue == 0.0) {
            val impressionData = findImpressionData(this)
            if (impressionData != null) {
                // The fallback is taken only when both the ad unit and the auction id match, so
                // revenue from another impression is never borrowed. Otherwise revenue stays 0.0.
                if (impressionData.mediationAdUnitId == adUnit && impressionData.auctionId == auctionId) {
                    revenue = impressionData.revenue
                    precision = impressionData.precision
                }
            }
        }
        // Revenue is per impression, so times 1000 gives CPM: 0.0025 becomes 2.5.
        val cpm = revenue * 1000
        // The nested when acts like a flat mapping: "RATE" gives PublisherDefined, and any other
        // value, null included, gives Undefined.
        val precisionType = when (precision) {
            "BID" -> RevenuePrecision.Exact
            "CPM" -> RevenuePrecision.Estimated
            else -> {
                when (precision) {
                    "RATE" -> RevenuePrecision.PublisherDefined
                    else -> RevenuePrecision.Undefined
                }
            }
        }
        val adNetwork = adNetwork
        // The logged JSON holds revenue and precision after the fallback, so rawData matches the
        // values reported.
        val jsonLog = jsonObject {
            hasValue("ad_unit", adUnit)
            hasValue("ad_format", null)
            hasValue("revenue", revenue)
            hasValue("precision", precision)
            hasValue("adNetwork", adNetwork)
            hasValue("auction_id", auctionId)
            hasValue("demand_source", null)
            hasValue("country", country)
            hasValue("ab_group", ab)
            hasValue("instance_id", instanceId)
            hasValue("instance_name", instanceName)
            hasValue("segment_name", segmentName)
            hasValue("encrypted_cpm", encryptedCPM)
            hasValue("sdk_version", null)
            hasValue("lifetime_revenue", lifetimeRevenue)
            hasValue("ab_variant", null)
            hasValue("conversion_value", null)
        }
        logInternal(TAG, jsonLog.toString())
        // Currency is always "USD", and demandSource is the ad network name.
        ImpressionLevelData(
            cpm = cpm,
            revenue = revenue,
            currency = "USD",
            precision = precisionType,
            demandSource = adNetwork,
            rawData = jsonLog
        )
    }.getOrNull()
}

/**
 * Same steps as the AdInfo version, read through the LevelPlayAdInfo getters, with a different set
 * of JSON keys.
 */
internal fun LevelPlayAdInfo.levelPlayAdInfoToImpressionLevelData(): ImpressionLevelData? {
    return runCatching {
        var revenue = getRevenue()
        var precision = getPrecision()
        // Zero revenue: fall back to the SDK's impression data of the same ad unit and auction
        if (revenue == 0.0) {
            val impressionData = findImpressionData(this)
            if (impressionData != null) {
                if (impressionData.mediationAdUnitId == getAdUnitId() && impressionData.auctionId == getAuctionId()) {
                    revenue = impressionData.revenue
                    precision = impressionData.precision
                }
            }
        }
        val cpm = revenue * 1000
        val precisionType = when (precision) {
            "BID" -> RevenuePrecision.Exact
            "CPM" -> RevenuePrecision.Estimated
            "RATE" -> RevenuePrecision.PublisherDefined
            else -> RevenuePrecision.Undefined
        }
        val adNetwork = getAdNetwork()
        val jsonLog = jsonObject {
            hasValue("auction_id", getAuctionId())
            hasValue("ad_unit", getAdUnitId())
            hasValue("ad_format", getAdFormat())
            hasValue("adFormatType", null)
            hasValue("revenue", revenue)
            hasValue("precision", precision)
            hasValue("adNetwork", adNetwork)
            hasValue("ab_group", getAb())
            hasValue("instance_id", getInstanceId())
            hasValue("segment_name", getSegmentName())
            hasValue("encrypted_cpm", getEncryptedCPM())
            hasValue("conversion_value", null)
            hasValue("ab_variant", null)
        }
        logInternal(TAG, jsonLog.toString())
        ImpressionLevelData(
            cpm = cpm,
            revenue = revenue,
            currency = "USD",
            precision = precisionType,
            demandSource = adNetwork,
            rawData = jsonLog
        )
    }.getOrNull()
}

internal fun LevelPlayAdError.toLoadingError(): LoadingError {
    // LevelPlay error codes mapped to loading errors
    return when (getErrorCode()) {
        // Codes outside all these sets fall through to NoFill.
        628, 629, 630, 631 -> LoadingError.ShowFailed
        624, 626 -> LoadingError.IncorrectAdunit
        627 -> LoadingError.RequestError
        625 -> LoadingError.InternalError
        else -> LoadingError.NoFill
    }
}

private const val TAG = "LevelPlayAdExt"

// Reads the SDK's non-public ImpressionData field through reflection
private fun findImpressionData(adInfo: Any): ImpressionData? {
    // Takes the first declared field whose type is ImpressionData on the matched class and makes
    // it accessible. It returns null when there is no such field, the value is not an
    // ImpressionData, or reflection throws.
    try {
        // LevelPlayAdInfo is checked before AdInfo. Any other type returns null at once.
        val clazz = when (adInfo) {
            is LevelPlayAdInfo -> LevelPlayAdInfo::class.java
            is AdInfo -> AdInfo::class.java
            else -> return null
        }
        val field = clazz.declaredFields
            .firstOrNull { it.type == ImpressionData::class.java }
            ?.apply { isAccessible = true }
        return field?.get(adInfo) as? ImpressionData
    } catch (t: Throwable) {
        return null
    }
}
