/*
 * Base for rows that slide their content aside to show a menu. It holds the switch listener and
 * the default animation length, and leaves the open state and the open and close moves to
 * subclasses. smoothCloseMenu() with no argument closes over the default duration.
 */
package com.mingle.global.widgets.swipelayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mingle.global.widgets.swipelayout.listener.SimpleSwipeSwitchListener;

/**
 * Row that slides its content aside to show a menu behind it.
 */
public abstract class SwipeLayout extends FrameLayout {
    /**
     * In milliseconds, the unit of scroller durations.
     */
    protected static final int DEFAULT_SCROLLER_DURATION = 200;

    /**
     * Null until setSwipeListener is called; SwipeHorizontalLayout checks for null before calling
     * it.
     */
    protected SimpleSwipeSwitchListener swipeSwitchListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SimpleSwipeSwitchListener swipeSwitchListener) {
        this.swipeSwitchListener = swipeSwitchListener;
    }

    public abstract boolean isMenuOpen();

    public abstract void smoothOpenEndMenu();

    public void smoothCloseMenu() {
        smoothCloseMenu(DEFAULT_SCROLLER_DURATION);
    }

    public abstract void smoothCloseMenu(int duration);
}
