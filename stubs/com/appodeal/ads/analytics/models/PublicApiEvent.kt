// Stand-in for Appodeal SDK core's analytics model com.appodeal.ads.analytics.models.PublicApiEvent.
package com.appodeal.ads.analytics.models

import com.appodeal.ads.modules.common.internal.adtype.AdType

sealed interface PublicApiEvent : Event {
    object SdkApiInitialized : PublicApiEvent
    class SdkApiCache(val adType: AdType) : PublicApiEvent
    class SdkApiCanShow(val adType: AdType, val result: ApiResult) : PublicApiEvent
    class SdkApiHide(val adType: AdType) : PublicApiEvent
    class SdkApiShow(val adType: AdType, val result: ApiResult) : PublicApiEvent
    class SdkApiIsLoaded(val adType: AdType, val isLoaded: Boolean) : PublicApiEvent
}
