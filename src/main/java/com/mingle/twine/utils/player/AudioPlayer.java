package com.mingle.twine.utils.player;

import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;

/**
 * Plays one audio message at a time and reports track changes, state, completion and errors to the
 * added callbacks.
 */
public interface AudioPlayer {
    void play(AudioMessageModel audioTrack);

    void pause();

    void release();

    void addCallback(PlayerCallback callback);

    interface PlayerCallback {
        void onPlayingChanged(AudioMessageModel previous, AudioMessageModel current);

        void onCompleted(AudioMessageModel model);

        void onStateChanged(PlayerStateModel model);

        void onError(String error);
    }
}
