// Stand-in for Toro's im.ene.toro.ToroUtil (library not served by any registry).
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {
    private ToroUtil() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    /** Share (0..1) of the player's view area that is visible inside the container. */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent container) {
        View playerView = player.getPlayerView();
        if (playerView == null || playerView.getWidth() <= 0 || playerView.getHeight() <= 0) return 0f;
        Rect drawRect = new Rect();
        playerView.getDrawingRect(drawRect);
        int drawArea = drawRect.width() * drawRect.height();
        Rect playerRect = new Rect();
        boolean visible = playerView.getGlobalVisibleRect(playerRect);
        if (!visible || drawArea <= 0) return 0f;
        if (container instanceof View) {
            Rect containerRect = new Rect();
            ((View) container).getGlobalVisibleRect(containerRect);
            if (!playerRect.intersect(containerRect)) return 0f;
        }
        return playerRect.width() * playerRect.height() / (float) drawArea;
    }
}
