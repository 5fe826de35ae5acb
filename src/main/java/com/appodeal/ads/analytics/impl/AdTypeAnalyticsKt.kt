/*
 * Maps each ad format to the fixed uppercase label sent in analytics parameters; Rewarded becomes
 * REWARDED_VIDEO rather than REWARDED.
 */
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.modules.common.internal.adtype.AdType

internal fun AdType.toAnalyticsAdType(): String {
    return when (this) {
        AdType.Banner -> "BANNER"
        AdType.Mrec -> "MREC"
        AdType.Interstitial -> "INTERSTITIAL"
        AdType.Rewarded -> "REWARDED_VIDEO"
        AdType.Native -> "NATIVE"
    }
}
