/*
 * Epoxy model for the load-more progress layout; with fullSpan set in a staggered grid, bind makes
 * the item span all columns.
 */
package com.mingle.global.utils.epoxy

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.mingle.global.R

@EpoxyModelClass
abstract class LoadMoreProgressModel : EpoxyModelWithHolder<LoadMoreProgressModel.Holder>() {

    @EpoxyAttribute
    var fullSpan = false

    override fun bind(holder: Holder) {
        // Under any other layout manager the params are left alone, so fullSpan has no effect
        // there.
        if (fullSpan && holder.view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val params = holder.view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            params?.setFullSpan(true)
        }
    }

    override fun getDefaultLayout() = R.layout.layout_load_more_progress

    inner class Holder: BaseEpoxyHolder()
}
