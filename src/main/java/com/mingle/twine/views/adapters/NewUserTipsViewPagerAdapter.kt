/*
 * Supplies pager pages for a fixed set of four tips, each made of an image, a title and a
 * description resource, and binds them into NewUserTipViewHolder. The array is built once in init
 * and never changes, so the page count is always four and a position indexes straight into it.
 */
package com.mingle.twine.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.ViewNewUserTipItemBinding
import com.mingle.twine.views.adapters.viewholder.NewUserTipViewHolder

class NewUserTipsViewPagerAdapter : RecyclerView.Adapter<NewUserTipViewHolder>() {
    /**
     * The order of this array is the order of the pages.
     */
    private val tips: Array<Tip>

    /**
     * Holds resource IDs only; the drawable and strings are resolved when the view holder binds
     * them.
     */
    private class Tip(private val imageRes: Int, private val titleRes: Int, private val descriptionRes: Int) {
        fun getImageRes(): Int {
            return imageRes
        }

        fun getTitleRes(): Int {
            return titleRes
        }

        fun getDescriptionRes(): Int {
            return descriptionRes
        }

    }

    init {
        tips = arrayOf(Tip(R.drawable.tw_new_user_tip_stay_active, R.string.tip_stay_active, R.string.tip_stay_active_description),
                Tip(R.drawable.tw_new_user_tip_upload_media, R.string.tip_upload_media, R.string.tip_upload_media_description),
                Tip(R.drawable.tw_new_user_tip_complete_profile, R.string.tip_complete_profile, R.string.tip_complete_profile_description),
                Tip(R.drawable.tw_new_user_tip_protect_yourself, R.string.tip_protect_yourself, R.string.tip_protect_yourself_description))
    }

    override fun getItemCount(): Int {
        return tips.size
    }

    /**
     * Positions 0 to 3 map one to one onto the tips array.
     */
    override fun onBindViewHolder(holder: NewUserTipViewHolder, position: Int) {
        val tip: Tip = tips[position]
        holder.bind(tip.getImageRes(), tip.getTitleRes(), tip.getDescriptionRes())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewUserTipViewHolder {
        // The item is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        val binder: ViewNewUserTipItemBinding = ViewNewUserTipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewUserTipViewHolder(binder)
    }
}
