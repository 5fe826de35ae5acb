// Stand-in for Toro's im.ene.toro.widget.Container (library not served by any registry).
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A RecyclerView whose ToroPlayer view holders play: when scrolling settles, the player with the
 * lowest order that wants to play is initialized and played, the others are paused; a player that
 * leaves the screen is released, its playback info kept for its order.
 */
public class Container extends RecyclerView {
    private final Map<Integer, PlaybackInfo> playbackInfos = new HashMap<>();
    private final Set<ToroPlayer> initialized = Collections.newSetFromMap(new IdentityHashMap<>());

    public Container(@NonNull Context context) {
        super(context);
    }

    public Container(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchPlayers();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            post(this::dispatchPlayers);
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            ToroPlayer player = (ToroPlayer) holder;
            if (!initialized.remove(player)) return;
            playbackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            player.pause();
            player.release();
        }
    }

    /**
     * This stub always plays at most one player, the one with the lowest order among those that
     * want to play; Toro's Container instead asks its PlayerSelector, which returns a collection
     * and so may choose several players at once.
     */
    private void dispatchPlayers() {
        ToroPlayer toPlay = null;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer && ((ToroPlayer) holder).wantsToPlay()) {
                ToroPlayer player = (ToroPlayer) holder;
                if (toPlay == null || player.getPlayerOrder() < toPlay.getPlayerOrder()) {
                    toPlay = player;
                }
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer && holder != toPlay && ((ToroPlayer) holder).isPlaying()) {
                ((ToroPlayer) holder).pause();
            }
        }
        if (toPlay != null && !toPlay.isPlaying()) {
            if (initialized.add(toPlay)) {
                PlaybackInfo info = playbackInfos.remove(toPlay.getPlayerOrder());
                toPlay.initialize(this, info != null ? info : new PlaybackInfo());
            }
            toPlay.play();
        }
    }
}
