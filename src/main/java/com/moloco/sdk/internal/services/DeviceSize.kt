package com.moloco.sdk.internal.services

/** The device screen's size. */
internal data class DeviceSize(val width: Int, val height: Int)
