// Stand-in for Spotlight's com.takusemba.spotlight.shape.Circle (com.takusemba:spotlight, not served).
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * A circle of the given radius around the target's centre.
 */
class Circle(private val radius: Float) : Shape {
    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        canvas.drawCircle(point.x, point.y, radius * value, paint)
    }
}
