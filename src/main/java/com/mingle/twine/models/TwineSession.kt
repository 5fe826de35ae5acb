package com.mingle.twine.models

/**
 * The in-memory state of one signed-in session, held by TwineSessionManager: three one-shot flags
 * that the session marks, and whether a session has started.
 */
class TwineSession(
    var isFlagOne: Boolean,
    var isFlagTwo: Boolean,
    var isFlagThree: Boolean,
    var isStarted: Boolean,
) {

    /**
     * Begins a new session (after login): the flags of an earlier one are cleared.
     */
    fun start() {
        reset()
        isStarted = true
    }

    /**
     * Clears the flags, so each one-shot step can run again.
     */
    fun reset() {
        isFlagOne = false
        isFlagTwo = false
        isFlagThree = false
    }
}
