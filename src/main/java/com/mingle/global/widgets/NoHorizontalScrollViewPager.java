/*
 * A ViewPager whose drag paging can be switched off, which scrolls between pages with a fixed 500
 * ms decelerating scroller put in by reflection, and which can size its height to the current
 * page. With wrapContentHeight on and a height spec that is not exact, onMeasure measures each
 * child with no height limit, stores the heights by page position and then fixes its own height to
 * the one for mCurrentPagePosition. reMeasureCurrentPage sets that position and asks for a new
 * layout. Both flags are read on the next touch or measure.
 */
package com.mingle.global.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public final class NoHorizontalScrollViewPager extends ViewPager {
    /**
     * Page whose height is used when wrapping content; it changes only through
     * reMeasureCurrentPage, not when the pager changes page by itself.
     */
    private int mCurrentPagePosition = 0;
    /**
     * Stored heights persist between measure passes, so a page not attached now keeps its last
     * measured height.
     */
    private final int[] heightArr = new int[3];
    private boolean swiping = true;
    private boolean wrapContentHeight = false;

    public NoHorizontalScrollViewPager(Context context) {
        super(context);
        init();
    }

    public NoHorizontalScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Swaps ViewPager's private mScroller for a FixedSpeedScroller; any reflection failure is
     * swallowed, leaving the default scroller in place.
     */
    private void init() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    sInterpolator);
            mScroller.set(this, scroller);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping false this returns false without calling super, so the pager neither
        // intercepts nor handles drags, while children still get their touches and programmatic
        // page changes still work.
        return swiping && super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (wrapContentHeight) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // An EXACTLY height, from a fixed size or match_parent, is left alone.
            if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);
                    // An UNSPECIFIED height spec lets each page report its full content height.
                    v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int h = v.getMeasuredHeight();

                    // Heights are stored by page position and only three are kept, so this path
                    // expects at most three pages. A fourth throws ArrayIndexOutOfBoundsException.
                    heightArr[pagePosition(v, i)] = h;
                }
                // With pages measuring 400 and 650 px and position 1 current, the pager is
                // measured as exactly 650 px tall.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightArr[mCurrentPagePosition], MeasureSpec.EXACTLY);
            }
        }
        // super still measures the children, using the spec chosen above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swiping && super.onTouchEvent(event);
    }

    /**
     * Reads the adapter position ViewPager keeps in the child's layout params; falls back to the
     * child index if the field cannot be read.
     */
    private static int pagePosition(View child, int fallback) {
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            return lp instanceof ViewPager.LayoutParams ? position.getInt(lp) : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Call this when the page changes so the pager's height follows the page now shown.
     */
    public void reMeasureCurrentPage(int position) {
        mCurrentPagePosition = position;
        requestLayout();
    }

    public void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    public void wrapContentHeight(boolean wrapContentHeight) {
        this.wrapContentHeight = wrapContentHeight;
    }

    /**
     * Scroller that ignores the duration it is asked for and always uses 500 ms.
     */
    private static class FixedSpeedScroller extends Scroller {
        private final int duration;

        FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
            duration = 500;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // The requested duration is discarded, so every scroll, including smooth
            // setCurrentItem calls, takes 500 ms.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
