/*
 * Gives an AppBarLayout a custom outline that is rebuilt on every size change, passing the new
 * width, height and the appbar_corner_radius dimension to BottomBarOutlineProvider.
 */
package com.mingle.global.widgets.roundedcorner

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout
import com.mingle.global.R

class RoundedAppbarLayout @JvmOverloads  constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBarLayout(context, attrs, defStyleAttr) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        outlineProvider = BottomBarOutlineProvider(
            w,
            h,
            this.getContext()?.getResources()?.getDimension(R.dimen.appbar_corner_radius)!!
        )
    }
}
