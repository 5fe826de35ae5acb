/*
 * Locks vertical scrolling by returning false from canScrollVertically while it is disabled. When
 * it is enabled, GridLayoutManager's own answer is used.
 */
package com.mingle.twine.views.recyclerview

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A GridLayoutManager whose scrolling can be locked.
 */
class TwineGridLayoutManager(context: Context?, spanCount: Int) :
    GridLayoutManager(context, spanCount) {

    private var isScrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    override fun canScrollVertically(): Boolean = isScrollEnabled && super.canScrollVertically()
}
