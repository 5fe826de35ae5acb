package com.mingle.twine.views.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the given spaces (in px) around every item; edgeSpace is added before the first item and
 * after the last one.
 */
class CustomSpacesItemDecoration @JvmOverloads constructor(
    private val leftSpace: Int,
    private val topSpace: Int,
    private val rightSpace: Int,
    private val bottomSpace: Int,
    private val edgeSpace: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        outRect.set(leftSpace, topSpace, rightSpace, bottomSpace)
        if (edgeSpace != 0) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.left += edgeSpace
            }
            if (position != RecyclerView.NO_POSITION && position == state.itemCount - 1) {
                outRect.right += edgeSpace
            }
        }
    }
}
