/*
 * Gives RecyclerView items horizontal gaps by setting left and right offsets in getItemOffsets; a
 * spacing of 16 puts 8 pixels on each side of an item, so neighbours end up 16 apart.
 */
package com.mingle.global.utils.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class HorizontalSpaceItemDecoration : RecyclerView.ItemDecoration {

    private var spacing: Int = 0
    private var uniformSpacing: Boolean = false

    /**
     * Every item gets half of [spacing] on its left and right side.
     */
    constructor(spacing: Int) {
        this.spacing = spacing
        uniformSpacing = true
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        if (uniformSpacing) {
            // Integer division drops the remainder: a spacing of 15 gives 7 per side, so
            // neighbours end up 14 apart.
            outRect.left = spacing / 2
            outRect.right = spacing / 2
            return
        }

        var itemCount = 0
        parent.adapter?.let {
            itemCount = it.itemCount
        } ?: run {
            itemCount = parent.childCount
        }

        val pos = parent.getChildAdapterPosition(view)

        // Here the last item gets no right inset and the first gets no left inset.
        outRect.right = if (pos < (itemCount - 1)) (spacing / 2) else 0
        outRect.left = if (pos > 0) (spacing / 2) else 0
    }
}
