/*
 * A panel that moves between two states by changing its own top margin: 0 when expanded and
 * parentHeight - minHeight when minimized. The album-name view's height grows or shrinks in
 * proportion as it moves. Touches reach it in two ways. onTouchEvent applies moves as they happen.
 * Intercepted events go through dispatchDragEvent, which only records the press and settles the
 * panel on release. On release, onTouchUp picks the target state, animates to it over 300 ms and
 * tells listner. onFinishInflate must run first, because it sets every size this math uses.
 */
package com.mingle.twine.gallery.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mingle.DutchCupid.R
import com.mingle.global.utils.PixelUtil
import com.mingle.sticker.utils.KeyboardUtils

/**
 * Widget to display an item and the ability to drag up/down.
 */
class DragablePhotoLayout @JvmOverloads  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var handlerView: View? = null // draggable handler
    private var albumNameLayout: View? = null // view that has dynamic height

    /**
     * This value comes from the keyboard height helper and is the height left visible when the
     * panel is minimized.
     */
    var minHeight: Float = 0.toFloat() // min layout height
    private var statusHeight: Int = 0
    private var touchSlop: Int = 0
    private var touchMargin: Int = 0
    private var expandedHeight: Int = 0
    /**
     * Set to the display height minus the status bar, so it matches the raw screen Y values once
     * statusHeight is subtracted.
     */
    var parentHeight = 0
    private var touchDownY: Float = 0.toFloat()
    /**
     * Receives true when the panel settles expanded and false when it settles minimized.
     */
    var listner: OnDragListener? = null


        /**
         * Get the minimized state of this view
         *
         * @return state
         */
        var isMinize = true

        /**
     * Animate the view margin-top
     *
     * @param top target
     */
    fun animateMarginTo(top: Float) {
        // Nothing happens if the layout params have no margins. Otherwise the animation starts
        // from the current topMargin, wherever a drag left it.
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            val top1 = params.topMargin.toFloat()
            val animator = ValueAnimator.ofFloat(top1, top)
            animator?.duration = 300
            animator?.addUpdateListener {
                applyAnimatedMargin(this, top1, top, animator, it)
            }
            animator?.start()
        }
    }

    private fun applyAnimatedMargin(
        dragablePhotoLayout: DragablePhotoLayout,
        top1: Float,
        top: Float,
        animator: ValueAnimator,
        it: ValueAnimator
    ) {
        // This is a straight interpolation by the animator's fraction. For example, going from
        // 1200 to 0 at fraction 0.25 gives a margin of 900.
        dragablePhotoLayout.setMargin(top1 + (top - top1) * animator.animatedFraction)
    }

    // scale in Y as we move the view
    fun setMargin(top: Float) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.topMargin = top.toInt()
            layoutParams = params
        }

        val params1 = albumNameLayout?.layoutParams as? ViewGroup.MarginLayoutParams
        if (params1 != null) {
            // The name view scales from full height at margin 0 down to 0 at the minimized margin.
            // For example, with expandedHeight 168 px and a range of 1200, a margin of 600 gives
            // 84 px.
            params1.height = (expandedHeight * (1 - top / (parentHeight - minHeight))).toInt()
            albumNameLayout?.layoutParams = params1
        }
    }

    // restore position
     fun restoreExpanded() {
        // This marks the panel as minimized and animates it to the minimized margin.
        isMinize = true
        val pH = parentHeight - minHeight
        animateMarginTo(pH)
    }

    // check pointer inside the draggable area
     private fun isTouchInView(view: View?, ev: MotionEvent?): Boolean {
        val viewLocation = IntArray(2)
        // With a null view the location stays at 0,0 and the height is 0, so the range 1..0 is
        // empty and the result is false. A null event gives y = -1, which is also false.
        view?.getLocationOnScreen(viewLocation)
        val top = viewLocation[1]
        val bottom: Int = viewLocation[1] + (view?.measuredHeight ?: 0)
        val y = ev?.rawY?.toInt() ?: -1

        return y in (top + 1)..bottom  //here you can control the height
    }


    // clamp the touch position into the allowed margin range
     fun calcMarginFromEvent(event: MotionEvent): Float {
        // The raw screen Y minus the status bar gives the margin. It is clamped to the range from
        // 0 to parentHeight - minHeight. For example, rawY 100 with a 60 px status bar gives 40.
        val top = event.rawY - statusHeight
        return if (top >= parentHeight - minHeight) {
            parentHeight - minHeight
        } else if (top <= 0) {
            0f
        } else top
    }

    // receive the propagated touch event for the parent view
     fun dispatchDragEvent(ev: MotionEvent?, needMove: Boolean): Boolean {
        when (ev?.action) {
            // This always passes false, so intercepted moves never move the panel. Only the press
            // position and the release decision take effect.
            MotionEvent.ACTION_DOWN -> onTouchDown(ev, false)
            MotionEvent.ACTION_MOVE -> onTouchMove(ev, false)
            MotionEvent.ACTION_CANCEL -> onTouchUp(ev, false)
            MotionEvent.ACTION_UP -> onTouchUp(ev, false)
        }
        return true
    }

     private fun onTouchDown(event: MotionEvent, needMove: Boolean) {
        touchDownY = event.rawY
    }

    // invoked on move event
     private fun onTouchMove(event: MotionEvent, needMove: Boolean) {
        if (needMove) {
            setMargin(calcMarginFromEvent(event))
        }
    }

    // on user release, calculate where view should be
     private fun onTouchUp(event: MotionEvent, needMove: Boolean) {
        val top = calcMarginFromEvent(event)
        val dragDistance = event.rawY - touchDownY
        if (isMinize) {
            // Expanding needs the release point to be more than touchMargin (10 dp) above the
            // minimized margin. For example, with a range of 1200 and a touchMargin of 30, a
            // release at 1170 or less expands the panel.
            if (top <= parentHeight - minHeight - touchMargin) {
                isMinize = false
                animateMarginTo(0f)
                listner?.onDragged(true)
            } else {
                val pH = parentHeight - minHeight
                animateMarginTo(pH)
                listner?.onDragged(false)
            }
        } else {
            // Minimizing needs the release point to be at least touchMargin below the top and the
            // finger to have moved down more than touchMargin since the press. Otherwise the panel
            // snaps back to expanded.
            if (top >= touchMargin && dragDistance > touchMargin) {
                isMinize = true
                val pH = parentHeight - minHeight
                animateMarginTo(pH)
                listner?.onDragged(false)
            } else {
                animateMarginTo(0f)
                listner?.onDragged(true)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // fetch all the necessary height
        handlerView = findViewById(R.id.handler)
        albumNameLayout = findViewById(R.id.layout_album_name)
        // Every size is read here once, after inflation. The drag math depends on these values
        // being set before any touch arrives.
        minHeight = KeyboardUtils.getKeyboardHeight(getContext(), 0).toFloat()
        touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop
        statusHeight = PixelUtil.getStatusBarHeight(getContext())
        touchMargin = PixelUtil.dpToPx(getContext(), 10)
        expandedHeight = PixelUtil.dpToPx(getContext(), 56)
        // screen height minus the status bar
        parentHeight = (getContext()?.resources?.displayMetrics?.heightPixels ?: 0) - statusHeight
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // allow the dragview to detect scroll
        if (isTouchInView(handlerView, ev)) return true
        return if (isMinize) {
            super.onInterceptTouchEvent(ev)
        } else {
            // While expanded, touches on the name view go to the children untouched. Other touches
            // are recorded for the drag but still passed on, because this returns false.
            if (isTouchInView(albumNameLayout, ev)) false
            else {
                // intercept to handle event
                dispatchDragEvent(ev, false)
                false
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event, true)
            MotionEvent.ACTION_MOVE -> onTouchMove(event, true)
            MotionEvent.ACTION_UP -> onTouchUp(event, true)
            MotionEvent.ACTION_CANCEL -> onTouchUp(event, true)
        }
        // Returning true keeps receiving the move and up events that follow an accepted down.
        return true
    }

    interface OnDragListener {
        fun onDragged(isUp: Boolean)
    }

}
