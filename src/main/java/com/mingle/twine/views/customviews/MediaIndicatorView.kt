package com.mingle.twine.views.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.mingle.global.utils.PixelUtil

/**
 * A row of dots, one per media item of a profile, with the dot of the shown item highlighted.
 */
class MediaIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /** Makes count dots and highlights the one at currentItem. */
    fun setup(currentItem: Int, count: Int) {
        removeAllViews()
        val size = PixelUtil.dpToPx(context, 6)
        val margin = PixelUtil.dpToPx(context, 3)
        for (i in 0 until count) {
            val dot = View(context)
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            val params = LayoutParams(size, size)
            params.setMargins(margin, 0, margin, 0)
            addView(dot, params)
        }
        // A single item needs no indicator.
        visibility = if (count > 1) View.VISIBLE else View.GONE
        setCurrentItem(currentItem)
    }

    fun setCurrentItem(currentItem: Int) {
        for (i in 0 until childCount) {
            val background = getChildAt(i).background as? GradientDrawable ?: continue
            background.setColor(if (i == currentItem) Color.WHITE else Color.GRAY)
        }
    }
}
