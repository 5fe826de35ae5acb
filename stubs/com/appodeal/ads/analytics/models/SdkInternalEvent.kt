// Stand-in for Appodeal SDK core's analytics model com.appodeal.ads.analytics.models.SdkInternalEvent.
package com.appodeal.ads.analytics.models

import com.appodeal.ads.modules.common.internal.adtype.AdType

sealed class SdkInternalEvent(val timestampStartMs: Long) : Event {
    class SdkInternalInit(timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean) :
        SdkInternalEvent(timestampStartMs)
    class SdkInitializationFinished(timestampStartMs: Long, val timestampFinishMs: Long) :
        SdkInternalEvent(timestampStartMs)
    class SdkInternalConfig(timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean) :
        SdkInternalEvent(timestampStartMs)
    class SdkInternalCmp(timestampStartMs: Long, val timestampFinishMs: Long) :
        SdkInternalEvent(timestampStartMs)
    class SdkInternalGet(
        val adType: AdType, timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean
    ) : SdkInternalEvent(timestampStartMs)
    class SdkInternalPostBid(
        val adType: AdType, timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean
    ) : SdkInternalEvent(timestampStartMs)
    class SdkRender(val adType: AdType, timestampStartMs: Long, val result: RenderResult) :
        SdkInternalEvent(timestampStartMs)
}
