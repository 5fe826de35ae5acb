// Stand-in for Moloco SDK's xenoss com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventConfigService.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

interface EventConfigService {
    fun setConfig(
        eventReportingEnabled: Boolean,
        userTrackingEnabled: Boolean,
        appForegroundUrl: String,
        appBackgroundUrl: String,
    )

    fun isUserTrackingEnabled(): Boolean
    fun isEventReportingEnabled(): Boolean
    fun getAppForegroundUrl(): String
    fun getAppBackgroundUrl(): String
}
