package com.mingle.twine.views.scalableview

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView

/**
 * A TextureView that scales its content (of contentWidth x contentHeight) to fit or to fill its
 * bounds, keeping the content's aspect ratio.
 */
class ScalableTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

    private var contentWidth = 0
    private var contentHeight = 0
    private var scalableType = ScalableType.FIT_CENTER

    fun setContentWidth(width: Int) {
        contentWidth = width
        updateTransform()
    }

    fun setContentHeight(height: Int) {
        contentHeight = height
        updateTransform()
    }

    fun setScalableType(type: ScalableType) {
        scalableType = type
        updateTransform()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTransform()
    }

    private fun updateTransform() {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        if (viewWidth <= 0f || viewHeight <= 0f || contentWidth <= 0 || contentHeight <= 0) {
            return
        }
        // The texture is first stretched to the view; undo that, then scale to fit or to fill.
        val fit = Math.min(viewWidth / contentWidth, viewHeight / contentHeight)
        val fill = Math.max(viewWidth / contentWidth, viewHeight / contentHeight)
        val scale = if (scalableType == ScalableType.CENTER_CROP) fill else fit
        val matrix = Matrix()
        matrix.setScale(contentWidth * scale / viewWidth, contentHeight * scale / viewHeight,
            viewWidth / 2f, viewHeight / 2f)
        setTransform(matrix)
    }
}
