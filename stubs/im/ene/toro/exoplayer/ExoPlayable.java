// Stand-in for Toro's im.ene.toro.exoplayer.ExoPlayable (library not served by any registry).
package im.ene.toro.exoplayer;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.media.PlaybackInfo;

import java.util.ArrayList;
import java.util.List;

/** One media item played by an ExoPlayer from an ExoCreator, shown in a PlayerView. */
public class ExoPlayable {
    private final ExoCreator creator;
    private final Uri mediaUri;
    private final String fileExt;
    private final List<Player.Listener> listeners = new ArrayList<>();
    private PlaybackInfo playbackInfo = new PlaybackInfo();
    private ExoPlayer player;
    private PlayerView playerView;

    private final Player.Listener errorListener = new Player.Listener() {
        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            String message = error.getMessage();
            onErrorMessage(message != null ? message : error.getErrorCodeName());
        }
    };

    public ExoPlayable(ExoCreator creator, Uri mediaUri, String fileExt) {
        this.creator = creator;
        this.mediaUri = mediaUri;
        this.fileExt = fileExt;
    }

    /** Called with the message of a player error. */
    protected void onErrorMessage(@NonNull String message) {
        Log.e("ToroExo", message);
    }

    public void prepare(boolean prepareSource) {
        if (player == null) {
            player = creator.createPlayer();
            player.addListener(errorListener);
            for (Player.Listener listener : listeners) {
                player.addListener(listener);
            }
        }
        player.setVolume(playbackInfo.getVolumeInfo().getVolume());
        if (prepareSource && mediaUri != null) {
            player.setMediaSource(creator.createMediaSource(mediaUri, fileExt));
            player.seekTo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
            player.prepare();
        }
        if (playerView != null) {
            playerView.setPlayer(player);
        }
    }

    public void setPlayerView(PlayerView playerView) {
        if (this.playerView != null && this.playerView != playerView) {
            this.playerView.setPlayer(null);
        }
        this.playerView = playerView;
        if (playerView != null) {
            playerView.setPlayer(player);
        }
    }

    public void addEventListener(Player.Listener listener) {
        listeners.add(listener);
        if (player != null) {
            player.addListener(listener);
        }
    }

    public void play() {
        if (player != null) player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public PlaybackInfo getPlaybackInfo() {
        if (player != null) {
            playbackInfo.setResumeWindow(player.getCurrentMediaItemIndex());
            playbackInfo.setResumePosition(Math.max(0, player.getContentPosition()));
            playbackInfo.getVolumeInfo().setVolume(player.getVolume());
        }
        return playbackInfo;
    }

    public void setPlaybackInfo(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
        if (player != null) {
            player.setVolume(playbackInfo.getVolumeInfo().getVolume());
            player.seekTo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
        }
    }

    public void release() {
        setPlayerView(null);
        if (player != null) {
            // The ExoPlayer is released outright, not returned to the shared player pool as in
            // Toro, so the next prepare builds a new player through the creator.
            player.release();
            player = null;
        }
    }
}
