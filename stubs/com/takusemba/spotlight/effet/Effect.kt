// Stand-in for Spotlight's com.takusemba.spotlight.effet.Effect (com.takusemba:spotlight, not served).
package com.takusemba.spotlight.effet

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface Effect {
    fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint)
}
