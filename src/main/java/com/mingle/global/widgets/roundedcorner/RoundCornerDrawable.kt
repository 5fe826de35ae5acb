/*
 * Paints a bitmap as a rounded rectangle inset by margin. onBoundsChange recomputes the inset
 * rectangle, and draw fills it with a paint whose shader is the bitmap, so the bitmap shows only
 * inside the rounded shape. Alpha and color filter are set on that same paint.
 */
package com.mingle.global.widgets.roundedcorner

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws a bitmap clipped to a rectangle with rounded corners, inset by margin on every side.
 */
class RoundCornerDrawable(bitmap: Bitmap, private val cornerRadius: Float, private val margin: Int) : Drawable() {
    private val rect = RectF()
    /**
     * The shader is not scaled to the rectangle: the bitmap keeps its own size from the canvas
     * origin, and CLAMP repeats its edge pixels past its right and bottom.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Measured from 0,0 rather than from bounds.left and bounds.top; bounds 100 by 60 with
        // margin 8 give the rectangle 8,8 to 92,52.
        rect.set(margin.toFloat(), margin.toFloat(), (bounds.width() - margin).toFloat(), (bounds.height() - margin).toFloat())
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent because the corners outside the rounded rectangle are left unpainted.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
