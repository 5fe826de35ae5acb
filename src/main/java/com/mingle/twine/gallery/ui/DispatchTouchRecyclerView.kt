package com.mingle.twine.gallery.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class DispatchTouchRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var outsideTouchHander: OutSideInterceptTouchEvent? = null

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // let the outside handler take the touch before this list handles it
        outsideTouchHander?.run {
            if (onOutsideTouch(e)) {
                return false
            }
        }
        return super.onTouchEvent(e)
    }

    interface OutSideInterceptTouchEvent {
        /**
         * @return true to keep this view from handling the touch event; false to let it handle the event
         */
        fun onOutsideTouch(e: MotionEvent): Boolean
    }
}
