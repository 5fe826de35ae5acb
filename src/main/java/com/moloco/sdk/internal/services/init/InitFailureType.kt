package com.moloco.sdk.internal.services.init

/** Why an init request ended without a response code. */
internal enum class InitFailureType {
    Timeout,
    NetworkError,
}
