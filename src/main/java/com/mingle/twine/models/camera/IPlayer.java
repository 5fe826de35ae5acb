package com.mingle.twine.models.camera;

import android.net.Uri;
import android.view.TextureView;

/**
 * A video player that draws on a TextureView and reports its state and completion.
 */
public interface IPlayer {

    void setVideoView(TextureView videoView);

    void setPlayerCallback(PlayerCallback callback);

    void play(Uri uri);

    void pause();

    boolean isPlaying();

    void release();

    interface PlayerCallback {
        void onCompletion(Uri videoUri);

        void onPlaybackStateChanged(PlaybackState state);
    }

    /**
     * A callback whose methods do nothing, for callers that override only what they need.
     */
    class SimplePlayerCallback implements PlayerCallback {
        @Override
        public void onCompletion(Uri videoUri) {
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
        }
    }
}
