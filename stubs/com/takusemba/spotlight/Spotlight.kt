// Stand-in for Spotlight's com.takusemba.spotlight.Spotlight (com.takusemba:spotlight, not served).
package com.takusemba.spotlight

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * An overlay over the activity's window that dims the screen, cuts the current target's shape out
 * around its anchor and shows the target's overlay view; start shows the first target, next moves
 * on (finishing after the last) and finish removes the overlay.
 */
class Spotlight private constructor(
    private val container: ViewGroup,
    private val targets: List<Target>,
    backgroundColor: Int,
    private val duration: Long,
    private val interpolator: TimeInterpolator?
) {
    private val spotlightView = SpotlightView(container.context, backgroundColor)
    private var currentIndex = -1

    fun start() {
        container.addView(
            spotlightView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        spotlightView.alpha = 0f
        spotlightView.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start()
        show(0)
    }

    fun next() {
        show(currentIndex + 1)
    }

    /**
     * The overlay is removed at once, with no fade-out, unlike Spotlight, which animates the
     * overlay away before it is removed.
     */
    fun finish() {
        spotlightView.animate().cancel()
        spotlightView.removeAllViews()
        container.removeView(spotlightView)
        currentIndex = -1
    }

    private fun show(index: Int) {
        if (index !in targets.indices) {
            finish()
            return
        }
        currentIndex = index
        spotlightView.setTarget(targets[index])
    }

    private class SpotlightView(context: Context, private val backgroundColor: Int) : FrameLayout(context) {
        private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private val effectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var target: Target? = null

        init {
            setWillNotDraw(false)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            isClickable = true
        }

        fun setTarget(target: Target) {
            this.target = target
            removeAllViews()
            target.overlay?.let { overlay ->
                (overlay.parent as? ViewGroup)?.removeView(overlay)
                addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(backgroundColor)
            val target = target ?: return
            val anchor = target.anchor ?: return
            val anchorLocation = IntArray(2)
            val ownLocation = IntArray(2)
            anchor.getLocationInWindow(anchorLocation)
            getLocationInWindow(ownLocation)
            val point = PointF(
                anchorLocation[0] - ownLocation[0] + anchor.width / 2f,
                anchorLocation[1] - ownLocation[1] + anchor.height / 2f
            )
            // The effect and the shape are always drawn at full size (value 1f), with no
            // animation, unlike Spotlight, which animates them over time.
            target.effect?.draw(canvas, point, 1f, effectPaint)
            target.shape?.draw(canvas, point, 1f, holePaint)
        }
    }

    class Builder(private val activity: Activity) {
        private var targets: List<Target> = emptyList()
        private var backgroundColor: Int = Color.argb(100, 0, 0, 0)
        private var duration: Long = 1000L
        private var interpolator: TimeInterpolator? = null

        fun setTargets(vararg targets: Target): Builder = apply { this.targets = targets.toList() }

        fun setBackgroundColor(backgroundColor: Int): Builder = apply { this.backgroundColor = backgroundColor }

        fun setDuration(duration: Long): Builder = apply { this.duration = duration }

        fun setAnimation(interpolator: TimeInterpolator): Builder = apply { this.interpolator = interpolator }

        fun build(): Spotlight = Spotlight(
            activity.window.decorView as ViewGroup,
            targets,
            backgroundColor,
            duration,
            interpolator
        )
    }
}
