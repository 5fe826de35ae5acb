// Stand-in for Spotlight's com.takusemba.spotlight.shape.Shape (com.takusemba:spotlight, not served).
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface Shape {
    fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint)
}
