package com.mingle.twine.views.standalonescrollbar.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that hands its vertical scroll metrics and scroll changes to a scroll bar drawn
 * outside of it.
 */
class ScrollView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.scrollViewStyle,
) : ScrollView(context, attrs, defStyleAttr) {

    var onScrollChangedListener: (() -> Unit)? = null

    private var outerOnScrollChangedListener: OnScrollChangedListener? = null

    /** A listener of the owner of this view, told besides the scroll bar's. */
    fun setOnScrollChangedListener(listener: OnScrollChangedListener?) {
        outerOnScrollChangedListener = listener
    }

    public override fun computeVerticalScrollRange(): Int = super.computeVerticalScrollRange()

    public override fun computeVerticalScrollExtent(): Int = super.computeVerticalScrollExtent()

    public override fun computeVerticalScrollOffset(): Int = super.computeVerticalScrollOffset()

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedListener?.invoke()
        outerOnScrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }
}
