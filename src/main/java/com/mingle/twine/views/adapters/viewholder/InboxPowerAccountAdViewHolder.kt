/*
 * Shows an inbox row with a shortened name, a blurred avatar and one action button. The
 * constructor wires a debounced click handler to the button once. bind stores the wrapper in a
 * field and then fills the views. The click handler reads that field when it fires, so a click
 * that comes before the first bind reports a null wrapper. When the holder is recycled, the next
 * bind replaces the wrapper, so a click always reports the item that was bound most recently.
 */
package com.mingle.twine.views.adapters.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.ViewInboxPowerAccountAdItemBinding
import com.mingle.twine.fragments.inbox.InboxConversationsFragment
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.User
import com.mingle.twine.utils.BlurTransformation
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.views.adapters.InboxConversationsRecyclerViewAdapter

class InboxPowerAccountAdViewHolder constructor(
    view: View,
    val listener: InboxConversationsRecyclerViewAdapter.OnItemClickListener?,
    private val user: User
) : RecyclerView.ViewHolder(view) {
    /**
     * Stays null until bind runs, and each later bind overwrites it.
     */
    private var wrapper: InboxConversationsFragment.PowerAccountAdWrapper? = null
    private val binding: ViewInboxPowerAccountAdItemBinding = ViewInboxPowerAccountAdItemBinding.bind(view)

    init {
        // One handler is created per holder. It reacts only to btnAction, even if it is attached
        // to other views.
        val onClickListener: View.OnClickListener = object : DebouncedOnClickListener(300) {
            override fun onDebouncedClick(v: View?) {
                if (v == binding.btnAction) {
                    // -1 is RecyclerView.NO_POSITION, the value during removal or before the next
                    // layout. Clicks at that moment are dropped so that no stale position reaches
                    // the listener.
                    if (bindingAdapterPosition != -1) {
                        listener?.onItemClick(v, bindingAdapterPosition, wrapper)
                    }
                }
            }
        }
        binding.btnAction.setOnClickListener(onClickListener)
    }

    fun bind(wrapper: InboxConversationsFragment.PowerAccountAdWrapper) {
        this.wrapper = wrapper
        val feedUser = wrapper.feedUser
        // Keeps only the first character and replaces the rest with "...", so "Anna" shows as
        // "A...". An empty name is shown as it is.
        binding.tvName.text = if (feedUser.name.isEmpty()) feedUser.name else feedUser.name.replaceRange(1, feedUser.name.length, "...")
        // GlideUtil supplies a RequestManager for the avatar's context, and the block hands that
        // manager to loadBlurredPhoto.
        GlideUtil.withRequestManager(binding.imgAvatar.context) {
            loadBlurredPhoto(feedUser, this, it)
        }
    }

    companion object {
        /**
         * Loads the photo-or-video URL with the male placeholder, which is used both while loading
         * and on error. BlurTransformation is given the value 100, so the real face never shows.
         */
        private fun loadBlurredPhoto(feedUser: FeedUser, holder: InboxPowerAccountAdViewHolder, action: RequestManager) {
            action.load(feedUser.primaryPhotoOrVideoUrl)
                .placeholder(R.drawable.placeholder_avatar_male)
                .error(R.drawable.placeholder_avatar_male)
                .transform(BlurTransformation(TwineApplication.getApp(), 100))
                .into(holder.binding.imgAvatar)
        }
    }
}
