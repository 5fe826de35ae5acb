package com.mingle.global.widgets

import androidx.viewpager.widget.ViewPager

/**
 * Passes only the selected page index to the closure. Scroll-state and scroll-offset events are
 * received but ignored, so page dragging never calls it.
 */
class ViewPagerListener( private val closure: (Int) -> Unit) : ViewPager.OnPageChangeListener {

    /**
     * This method will be invoked when a new page is
     * selected.
     * @param position the new selected page position.
     */
    override fun onPageSelected(position: Int) {
        // Called once each time the selection changes, with the new zero-based page index.
        closure.invoke(position)
    }

    /**
     * This method will be invoked when the scroll state is changed.
     * @param state can be just one of SCROLL_STATE_IDLE,
     *              SCROLL_STATE_DRAGGING or SCROLL_STATE_SETTLING.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * This method will be invoked when the current page is scrolled,
     * either as part of a programmatically initiated smooth scroll or
     * a user initiated touch scroll.
     * @param position Position index of the first page currently being displayed.
     * Page position + page offset will give the exact position of the page within
     * the ViewPager.
     * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }
}
