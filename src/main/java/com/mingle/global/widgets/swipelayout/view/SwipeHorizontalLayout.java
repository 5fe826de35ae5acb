/*
 * Lets a row be dragged sideways to reveal a menu placed just past its right edge. The layout's
 * own horizontal scroll, held between 0 and the menu's width, moves content and menu together.
 * onInterceptTouchEvent takes over a gesture once it turns mostly horizontal, and onTouchEvent
 * follows the finger, then settles open or closed on release. Animated moves run on the
 * OverScroller frame by frame through computeScroll. onScrollEnded keeps menuOpen in step and
 * tells the listener only when that state flips.
 */
package com.mingle.global.widgets.swipelayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * Swipe layout whose first child is the content and whose second child is the end menu, laid out
 * past the end of the content. Dragging the content toward the start scrolls the menu into view;
 * on release the menu opens when more than half of it shows, else it closes.
 */
public class SwipeHorizontalLayout extends SwipeLayout {
    private final int touchSlop;
    private final OverScroller scroller;
    private float downX, downY, lastX;
    private boolean dragging;
    private boolean menuOpen;

    public SwipeHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    /**
     * The menu is the second child; with fewer than two children there is none, and menuWidth()
     * gives 0, so every scroll is clamped to 0.
     */
    private View endMenu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int menuWidth() {
        View menu = endMenu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = endMenu();
        if (menu != null) {
            int width = right - left;
            // Placed right after the row's width, so at scroll 0 it is off screen. With width 400
            // and menu 120, the menu spans 400 to 520, and scrollTo(120) brings it fully into
            // view.
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A new touch stops a settle animation in progress, so the drag starts from where
                // the row stopped.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The horizontal travel must pass both the slop and the vertical travel. With slop
                // 8, a move of dx 12 and dy 5 is taken here, while dy 15 is left to the parent's
                // scrolling.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the parent from taking the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // This path checks only the horizontal travel against the slop, not the vertical.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left raises the scroll. At scroll 40, lastX 200 and a new
                    // X of 190, x is 50, which is then clamped to 0 to menuWidth().
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    lastX = ev.getX();
                    // A drag is no click.
                    cancelLongPress();
                    setPressed(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The menu opens only past half its width. With a 120 px menu, 61 opens it and
                    // 60 closes it.
                    if (getScrollX() > menuWidth() / 2) {
                        smoothOpenEndMenu();
                    } else {
                        smoothCloseMenu();
                    }
                    // The release is turned into a cancel before the frame sees it, so the drag
                    // ends its pressed state without firing a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                // A tap on the content of an open row closes the menu instead of clicking.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && isMenuOpen() && ev.getX() < getWidth() - getScrollX()) {
                    smoothCloseMenu();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        super.onTouchEvent(ev);
        // Kept for the whole gesture, so a drag that starts on the content can still open the menu.
        return true;
    }

    @Override
    public boolean isMenuOpen() {
        // Needs both the settled flag and the full scroll, so it reports false while a drag moves
        // an open row.
        return menuOpen && menuWidth() > 0 && getScrollX() >= menuWidth();
    }

    @Override
    public void smoothOpenEndMenu() {
        smoothScrollTo(menuWidth(), DEFAULT_SCROLLER_DURATION);
    }

    @Override
    public void smoothCloseMenu(int duration) {
        smoothScrollTo(0, duration);
    }

    /**
     * Aborting first keeps an earlier animation from fighting the new one. A duration of 0 or less
     * jumps at once and reports the end right away.
     */
    private void smoothScrollTo(int x, int duration) {
        scroller.abortAnimation();
        if (duration <= 0) {
            scrollTo(x, 0);
            onScrollEnded();
            return;
        }
        // Runs from the current scroll by the difference to x. The posted frame calls
        // computeScroll, which carries the animation on.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current x, then either reports the end or asks for
        // the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            if (scroller.isFinished()) {
                onScrollEnded();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void onScrollEnded() {
        // A partly shown menu counts as closed. Comparing with menuOpen means a close on a row
        // that is already closed fires no listener call.
        boolean open = menuWidth() > 0 && getScrollX() >= menuWidth();
        if (open == menuOpen) {
            return;
        }
        menuOpen = open;
        if (swipeSwitchListener != null) {
            if (open) {
                swipeSwitchListener.endMenuOpened(this);
            } else {
                swipeSwitchListener.endMenuClosed(this);
            }
        }
    }
}
