package com.moloco.sdk.internal.services.events

/**
 * Holds the user event config values.
 */
internal data class UserEventConfig(
    val eventReportingEnabled: Boolean,
    val userTrackingEnabled: Boolean,
    val appForegroundUrl: String,
    val appBackgroundUrl: String,
)
