package com.mingle.twine.models.camera;

/**
 * The state a player reports to its callback.
 */
public class PlaybackState {

    public enum State {
        STATE_NONE,
        STATE_STOPPED,
        STATE_BUFFERING,
        STATE_PAUSED,
        STATE_PLAYING
    }

    private final State state;

    public PlaybackState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
