/*
 * Pairs a player state code with an AudioMessageModel. Building one also writes that code into the
 * model's state, so the AudioMessageModel passed in is changed.
 */
package com.mingle.twine.models

import androidx.annotation.IntDef

import kotlin.jvm.JvmField

class PlayerStateModel(@field:PlayerState val state: Int, @JvmField val audioMessageModel: AudioMessageModel) {
    /**
     * SOURCE retention means only lint checks that state is one of these five values; at runtime
     * any Int is accepted.
     */
    @IntDef(STATE_NONE, STATE_STOPPED, STATE_PLAYING, STATE_PAUSED, STATE_BUFFERING)
    @Retention(AnnotationRetention.SOURCE)
    internal annotation class PlayerState
    companion object {
        const val STATE_NONE = -1
        const val STATE_STOPPED = 0
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val STATE_BUFFERING = 3
    }

    init {
        this.audioMessageModel.state = state
    }
}
