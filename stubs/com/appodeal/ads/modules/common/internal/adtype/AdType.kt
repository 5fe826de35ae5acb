// Stand-in for Appodeal SDK core's com.appodeal.ads.modules.common.internal.adtype.AdType.
package com.appodeal.ads.modules.common.internal.adtype

enum class AdType(val displayName: String) {
    Banner("Banner"), Mrec("Mrec"), Interstitial("Interstitial"), Rewarded("Rewarded"), Native("Native")
}
