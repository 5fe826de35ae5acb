// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedNative.
package com.appodeal.ads.unified

abstract class UnifiedNative<AdUnitParams> : UnifiedAd<UnifiedNativeParams, AdUnitParams, UnifiedNativeCallback>()
