/*
 * Detects the soft keyboard from layout changes. After each layout whose bounds changed, it
 * compares the screen height with the visible display frame, less the status bar. It reports the
 * open state and estimated height to an optional controller listener and an optional visibility
 * listener.
 */
package com.mingle.sticker.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

public class StickersKeyboardLayout extends ConstraintLayout {

    /**
     * Root view visible display frame
     */
    private final Rect visibleFrame = new Rect();

    /**
     * Keyboard listener
     */
    private StickersKeyboardController.KeyboardVisibilityChangeListener keyboardListener;

    /**
     * Keyboard visibility listener
     */
    private OnKeyboardVisibilityListener visibilityListener;

    /**
     * Keyboard opening status
     */
    private boolean keyboardOpen;

    public StickersKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get the screen height.
     *
     * @return the screen height
     */
    private int getUsableScreenHeight() {
        // Uses the default display's pixel height.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) (getContext()).getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs only when the layout bounds changed, which is the case when the keyboard resizes
        // the window.
        if (changed) {
            this.getWindowVisibleDisplayFrame(visibleFrame);

            // Height hidden from the window. For example, a screen of 2000, a visible frame of
            // 1100 and a status bar of 60 give 840, which is read as open.
            int heightDiff = getUsableScreenHeight() - (visibleFrame.bottom - visibleFrame.top);
            int resourceId = getContext()
                    .getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");

            // An identifier of 0 means the status bar dimension was not found, so nothing is
            // subtracted.
            if (resourceId > 0) {
                heightDiff -= getContext()
                        .getResources()
                        .getDimensionPixelSize(resourceId);
            }

            // Keyboard is treated as open when the hidden height exceeds 100 px
            if (heightDiff > 100) {
                keyboardOpen = true;
            } else {
                // Below the threshold the height is reset to 0, so listeners receive 0 whenever
                // the keyboard is closed.
                heightDiff = 0;
                keyboardOpen = false;
            }

            // Keyboard height changed
            if (keyboardListener != null) {
                // A controller's internalListener skips saving the height when it is 0.
                keyboardListener.onKeyboardHeightChanged(keyboardOpen, heightDiff);
            }

            // Keyboard visibility changed
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(keyboardOpen);
            }
        }
    }

    /**
     * Set keyboard visibility change listener
     */
    public void setKeyboardVisibilityChangeListener(
            StickersKeyboardController.KeyboardVisibilityChangeListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Set visibility listener
     *
     * @param listener the listener
     */
    public void setListener(OnKeyboardVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Keyboard visibility listener
     */
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
