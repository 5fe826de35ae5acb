// Stand-in for Spotlight's com.takusemba.spotlight.effet.RippleEffect (com.takusemba:spotlight, not served).
package com.takusemba.spotlight.effet

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * A ring of the given colour around the target, from offset to radius. The stand-in draws it
 * still; repeatMode is kept for the caller's sake.
 */
class RippleEffect(
    private val offset: Float,
    private val radius: Float,
    private val color: Int,
    val repeatMode: Int = 2
) : Effect {
    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        paint.color = color
        canvas.drawCircle(point.x, point.y, offset + (radius - offset) * value, paint)
    }
}
