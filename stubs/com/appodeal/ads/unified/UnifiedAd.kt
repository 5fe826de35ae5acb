// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedAd (base of the Unified* adapter API).
package com.appodeal.ads.unified

import com.appodeal.ads.modules.common.internal.context.ContextProvider

abstract class UnifiedAd<AdTypeParams, AdUnitParams, Callback> {
    abstract fun load(
        contextProvider: ContextProvider,
        adTypeParams: AdTypeParams,
        adUnitParams: AdUnitParams,
        callback: Callback
    )

    abstract fun onDestroy()
}
