// Stand-in for Toro's im.ene.toro.exoplayer.ExoPlayerViewHelper (library not served by any registry).
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/** Plays a ToroPlayer's ExoPlayable in the player's PlayerView. */
public class ExoPlayerViewHelper {
    private final ToroPlayer player;
    private final ExoPlayable playable;

    public ExoPlayerViewHelper(ToroPlayer player, ExoPlayable playable) {
        this.player = player;
        this.playable = playable;
    }

    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (playbackInfo != null) {
            playable.setPlaybackInfo(playbackInfo);
        }
        playable.prepare(true);
        if (player.getPlayerView() instanceof PlayerView) {
            playable.setPlayerView((PlayerView) player.getPlayerView());
        }
    }

    public void addPlayerEventListener(Player.Listener listener) {
        playable.addEventListener(listener);
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        return playable.getPlaybackInfo();
    }

    public boolean isPlaying() {
        return playable.isPlaying();
    }

    public void play() {
        playable.play();
    }

    public void pause() {
        playable.pause();
    }

    public void release() {
        playable.release();
    }
}
