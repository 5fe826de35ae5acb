// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedMrec.
package com.appodeal.ads.unified

abstract class UnifiedMrec<AdUnitParams> : UnifiedAd<UnifiedMrecParams, AdUnitParams, UnifiedMrecCallback>()
