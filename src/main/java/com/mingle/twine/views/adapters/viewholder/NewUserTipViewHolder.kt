/*
 * Holds one tip card, and bind fills its image, title and description from three resource ids.
 */
package com.mingle.twine.views.adapters.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.mingle.twine.databinding.ViewNewUserTipItemBinding

class NewUserTipViewHolder(mBinding: ViewNewUserTipItemBinding) : RecyclerView.ViewHolder(mBinding.root) {
    
    private val binding: ViewNewUserTipItemBinding = mBinding

    fun bind(imageRes: Int, titleRes: Int, descriptionRes: Int) {
        binding.imgTip.setImageResource(imageRes)
        binding.tvTitle.setText(titleRes)
        binding.tvDescription.setText(descriptionRes)
    }
}
