package com.mingle.twine.views.standalonescrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.mingle.twine.views.standalonescrollbar.viewhelper.VerticalScrollViewHelper

/**
 * A vertical scroll bar drawn as its own view, beside the scrolling view that its helper reads.
 * The thumb's length and position follow the visible share and offset of the content.
 */
class StandaloneScrollBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    var scrollHelper: VerticalScrollViewHelper? = null
        set(value) {
            field?.setOnScrollChangedListener(null)
            field = value
            value?.setOnScrollChangedListener { invalidate() }
            invalidate()
        }

    /** Redraws the thumb for the scrolling view's current content. */
    fun update() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val helper = scrollHelper ?: return
        val range = helper.scrollRange
        val extent = helper.scrollExtent
        // Nothing to scroll: no thumb.
        if (range <= extent || range <= 0) return
        val trackHeight = height - paddingTop - paddingBottom
        val thumbHeight = (trackHeight.toLong() * extent / range).toInt()
        val thumbTop = paddingTop + (trackHeight - thumbHeight).toLong() * helper.scrollOffset / (range - extent)
        canvas.drawRect(
            paddingLeft.toFloat(),
            thumbTop.toFloat(),
            (width - paddingRight).toFloat(),
            (thumbTop + thumbHeight).toFloat(),
            thumbPaint,
        )
    }
}
