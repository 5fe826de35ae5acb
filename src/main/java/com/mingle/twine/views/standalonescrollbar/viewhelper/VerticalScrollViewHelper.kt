/*
 * Reads a ScrollView2's vertical range, extent and offset fresh on each property access, and
 * routes the view's single scroll callback to a given listener.
 */
package com.mingle.twine.views.standalonescrollbar.viewhelper

import com.mingle.twine.views.standalonescrollbar.view.ScrollView2

/**
 * Reads the vertical scroll position of a ScrollView2 for a StandaloneScrollBar.
 */
class VerticalScrollViewHelper(private val scrollView: ScrollView2) {

    val scrollRange: Int
        get() = scrollView.computeVerticalScrollRange()

    val scrollExtent: Int
        get() = scrollView.computeVerticalScrollExtent()

    val scrollOffset: Int
        get() = scrollView.computeVerticalScrollOffset()

    /**
     * Replaces any earlier listener on the view; null detaches it.
     */
    fun setOnScrollChangedListener(listener: (() -> Unit)?) {
        scrollView.onScrollChangedListener = listener
    }
}
