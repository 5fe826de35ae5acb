package com.mingle.twine.models.camera;

import android.net.Uri;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Plays videos on a view through a player, following its owner's lifecycle: the video pauses when
 * the owner stops and the player is released when it is destroyed.
 */
public class VideoController implements DefaultLifecycleObserver {

    private final IPlayer player;

    public VideoController(IPlayer player, TextureView videoView) {
        this.player = player;
        player.setVideoView(videoView);
    }

    public void setPlayerCallback(IPlayer.PlayerCallback callback) {
        player.setPlayerCallback(callback);
    }

    public void play(Uri uri) {
        player.play(uri);
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        player.pause();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        player.release();
    }
}
