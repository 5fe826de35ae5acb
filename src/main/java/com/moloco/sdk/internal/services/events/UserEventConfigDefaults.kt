package com.moloco.sdk.internal.services.events

/** The config in force before the SDK's init response sets one: nothing reported, nothing tracked. */
internal object UserEventConfigDefaults {
    fun default() = UserEventConfig(
        eventReportingEnabled = false,
        userTrackingEnabled = false,
        appForegroundUrl = "",
        appBackgroundUrl = "",
    )
}
