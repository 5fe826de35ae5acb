/*
 * All state changes go through setState, which tells the callback only when the value really
 * changes. onLayoutChild keeps a reference to the sheet, puts a hidden sheet back above the top,
 * and creates the ViewDragHelper. Touch events then pass through that helper. Its callback clamps
 * the sheet's top between minus its height and 0. On release it either starts a settle, stepped
 * each frame by SettleRunnable, or sets the final state at once.
 */
package com.mingle.twine.utils.topsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Behavior of a sheet that hangs from the top of a CoordinatorLayout. The sheet can be dragged up;
 * released more than half way up it hides (state 5), otherwise it settles back open (state 3).
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    /**
     * setState is the only method that changes this after it is initialised.
     */
    private int state = STATE_EXPANDED;
    private ViewDragHelper dragHelper;
    private View sheet;
    private TopSheetCallback callback;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class TopSheetCallback {
        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        public abstract void onSlide(@NonNull View topSheet, float slideOffset, Boolean isOpening);
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // The parent lays the child out first. The hidden offset comes afterwards, because layout
        // puts the child back at its laid-out position.
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        if (state == STATE_HIDDEN) {
            // Moves the sheet up by its bottom so that its bottom edge sits at 0. For example, a
            // bottom of 400 gives an offset of -400.
            ViewCompat.offsetTopAndBottom(child, -child.getBottom());
        }
        if (dragHelper == null) {
            // Created once, here, because this is where the parent is known. Until then both touch
            // methods return false.
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Only touches inside the visible sheet are offered to the helper for interception.
        return dragHelper != null && child.isShown()
                && parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())
                && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (dragHelper == null || !child.isShown()) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Once the helper exists and the sheet is shown, every event is consumed, even one outside
        // the sheet.
        return true;
    }

    private void setState(int newState) {
        // A repeated state is dropped, so the callback hears each change once.
        if (state == newState) {
            return;
        }
        state = newState;
        if (sheet != null && callback != null) {
            callback.onStateChanged(sheet, newState);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the sheet can be grabbed, and not while it is hidden.
            return child == sheet && state != STATE_HIDDEN;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Example with a height of 300: a proposed top of -350 becomes -300, and a proposed
            // top of 20 becomes 0.
            return Math.max(-child.getHeight(), Math.min(top, 0));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left cancels any horizontal movement.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A range above zero lets the helper treat vertical movement as a drag.
            return child.getHeight();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                // Only the start of a drag is mapped here. The settling and final states come from
                // onViewReleased and SettleRunnable.
                setState(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (callback != null && changedView.getHeight() > 0) {
                // The offset is 1 at top 0 and 0 at top -height. For example, height 300 and top
                // -150 give 0.5. The last argument is true while the sheet moves down. The height
                // check avoids dividing by zero.
                callback.onSlide(changedView, 1f + (float) top / changedView.getHeight(), dy > 0);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // The sheet hides when its bottom is above half its height (height 300, bottom 140,
            // which is below 150), or when it is flung upward while not at top 0.
            boolean hide = releasedChild.getBottom() < releasedChild.getHeight() / 2 || yvel < 0 && releasedChild.getTop() < 0;
            int target = hide ? -releasedChild.getHeight() : 0;
            // A true result means movement is left, so the state becomes settling and the runnable
            // drives the animation. A false result means the sheet is already at the target.
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target)) {
                setState(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, hide ? STATE_HIDDEN : STATE_EXPANDED));
            } else {
                setState(hide ? STATE_HIDDEN : STATE_EXPANDED);
            }
        }
    };

    private class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // The runnable reposts itself each animation frame while settling continues. When
            // settling ends, it sets the target state.
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setState(targetState);
            }
        }
    }
}
