/*
 * Keeps the user event config in memory. It starts from UserEventConfigDefaults.default(), and
 * each setConfig call replaces it whole. The four getters read fields of whichever config is
 * current.
 */
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventConfigService

/** Service that holds the user event config. */
internal class UserEventConfigService : EventConfigService {
    /**
     * Replaced as a whole object, so one getter call reads a field from a single config. Until
     * setConfig runs, the getters return the defaults.
     */
    private var config = UserEventConfigDefaults.default()

    override fun setConfig(
        eventReportingEnabled: Boolean,
        userTrackingEnabled: Boolean,
        appForegroundUrl: String,
        appBackgroundUrl: String,
    ) {
        config = UserEventConfig(
            eventReportingEnabled = eventReportingEnabled,
            userTrackingEnabled = userTrackingEnabled,
            appForegroundUrl = appForegroundUrl,
            appBackgroundUrl = appBackgroundUrl,
        )
    }

    override fun isUserTrackingEnabled(): Boolean = config.userTrackingEnabled

    override fun isEventReportingEnabled(): Boolean = config.eventReportingEnabled

    override fun getAppForegroundUrl(): String = config.appForegroundUrl

    override fun getAppBackgroundUrl(): String = config.appBackgroundUrl
}
