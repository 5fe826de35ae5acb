package com.mingle.twine.views.standalonescrollbar.view

/**
 * Told each scroll of a ScrollView2: the new and the old horizontal and vertical offsets.
 */
fun interface OnScrollChangedListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
}
