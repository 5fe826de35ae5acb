package com.mingle.global.widgets.roundedcorner

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * An outline of width by height whose bottom corners are rounded by radius; the top edge stays square.
 */
class BottomBarOutlineProvider(private val width: Int, private val height: Int, private val radius: Float) :
    ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, -radius.toInt(), width, height, radius)
    }
}
