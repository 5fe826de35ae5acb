package com.moloco.sdk.internal.services.init

/**
 * Sealed, so a when over InitState covers exactly Code and Failure.
 */
internal sealed class InitState {
    /**
     * State holding an integer code.
     */
    class Code(val code: Int) : InitState()

    /**
     * Failure state, with a [InitFailureType] value.
     */
    class Failure(val type: InitFailureType) : InitState()
}
