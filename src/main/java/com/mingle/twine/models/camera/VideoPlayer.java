/*
 * Wraps one lazily created ExoPlayer behind IPlayer. The player is built on the first play,
 * attached to whichever TextureView was set last, and dropped on release, so a later play builds a
 * fresh one. ExoPlayer's state and play-when-ready changes come back through the Player.Listener
 * methods. These turn them into PlaybackState values for the single callback and, when playback
 * ends, report completion for the URI last played.
 */
package com.mingle.twine.models.camera;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

/**
 * IPlayer on ExoPlayer.
 */
public class VideoPlayer implements IPlayer, Player.Listener {

    private final Context context;
    private ExoPlayer player;
    private TextureView videoView;
    private PlayerCallback callback;
    private Uri currentUri;

    public VideoPlayer(Context context) {
        // Holding the application context keeps the player from referencing the caller's activity
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the player on demand and attaches any view set earlier; views set later go through
     * setVideoView. Either way, the order of setVideoView and play does not matter.
     */
    private ExoPlayer getPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            player.addListener(this);
            if (videoView != null) {
                player.setVideoTextureView(videoView);
            }
        }
        return player;
    }

    @Override
    public void setVideoView(TextureView videoView) {
        this.videoView = videoView;
        if (player != null) {
            player.setVideoTextureView(videoView);
        }
    }

    @Override
    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Resumes the current video where it paused, or starts the given one from its beginning.
     */
    @Override
    public void play(Uri uri) {
        ExoPlayer exoPlayer = getPlayer();
        // Reloads only when the URI changes or the player is ended or idle; otherwise play resumes
        // the prepared item from its paused position. For example, play(a), pause, play(a)
        // resumes, while play(a) after it ended restarts from the start. The uri must not be null,
        // since equals is called on it.
        if (!uri.equals(currentUri) || exoPlayer.getPlaybackState() == Player.STATE_ENDED
                || exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            currentUri = uri;
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
            exoPlayer.prepare();
        }
        exoPlayer.play();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        // Reads as playing while play is requested and the player is buffering or ready, so
        // buffering right after play already counts.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public void release() {
        if (player != null) {
            // Removing the listener first keeps the released player from calling back. Nulling the
            // field lets getPlayer build a new one, and until then pause, isPlaying and
            // notifyState do nothing.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Completion is reported before the state update, with the URI of the item that ended.
        if (playbackState == Player.STATE_ENDED && callback != null) {
            callback.onCompletion(currentUri);
        }
        notifyState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        notifyState();
    }

    private void notifyState() {
        if (callback == null || player == null) {
            return;
        }
        PlaybackState.State state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = PlaybackState.State.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                // Ready while play is requested maps to PLAYING; ready without it maps to PAUSED.
                state = player.getPlayWhenReady() ? PlaybackState.State.STATE_PLAYING : PlaybackState.State.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackState.State.STATE_STOPPED;
                break;
            default:
                // Idle, including after a playback error, maps to NONE.
                state = PlaybackState.State.STATE_NONE;
                break;
        }
        callback.onPlaybackStateChanged(new PlaybackState(state));
    }
}
