/*
 * Base holder for liked-user feed cards, shared by the photo and video holders, which supply the
 * media binding. One debounced click listener is attached to both the item view and the remind
 * button: a locked card sends any click to onLikeClick, while an unlocked one dispatches by view
 * id. bindRemindState sets matched or remind styling from the cached current user, and
 * showRemindAnimation and showRemindedState let callers update the badge and button after a remind
 * without a full rebind.
 */
package com.mingle.twine.views.adapters.viewholder.feed

import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.global.utils.ArrayUtil
import com.mingle.global.utils.ThemeUtil
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.FeedUser
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.views.adapters.feed.BaseFeedsRecyclerViewAdapter
import com.mingle.twine.views.binding.feed.PeopleILikedFeedBinding

abstract class PeopleILikedViewHolder internal constructor(
    private val binding: PeopleILikedFeedBinding,
    listener: BaseFeedsRecyclerViewAdapter.OnFeedInteractionListener?
) : BaseFeedViewHolder(binding) {

    init {
        val onClickListener = object : DebouncedOnClickListener() {
            override fun onDebouncedClick(view: View) {
                if (listener != null) {
                    // While locked, the view id is ignored: both the card and the button route to
                    // onLikeClick.
                    if (isLocked) {
                        listener.onLikeClick(feedUser)
                        return
                    }
                    when (view.id) {
                        R.id.card_view -> {
                            // A holder detached from the adapter has NO_POSITION, so its card
                            // click is dropped instead of being reported.
                            if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                                listener.onAdClick(feedUser, this@PeopleILikedViewHolder)
                            }
                        }
                        // The remind button reports through onPhotoClick, passing the holder so
                        // the caller can update this card.
                        R.id.btnRemind -> {
                            listener.onPhotoClick(feedUser, this@PeopleILikedViewHolder)
                        }
                    }
                }
            }
        }
        itemView.setOnClickListener(onClickListener)
        binding.btnRemind.setOnClickListener(onClickListener)
    }

    fun bindRemindState(feedUser: FeedUser) {
        // The base bind runs first and sets this.feedUser, which the rest of this method reads.
        super.bind(feedUser, false)
        val feed = this.feedUser
        if (feed != null) {
            val user = UserDataManager.getCachedUser()
            // With no cached current user, the badge and remind button are left as they were.
            if (user != null && this.feedUser != null) {
                if (feed.isMatched) {
                    binding.matchedBadge.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the button's space in the layout for
                    // matched users.
                    binding.btnRemind.visibility = View.INVISIBLE
                } else {
                    binding.btnRemind.visibility = View.VISIBLE
                    // If I reminded this user before, then show different color
                    val remindedUserIds = user.remindedUserIds
                    // A feed id found in the cached user's remindedUserIds gets the grey reminded
                    // styling.
                    if (remindedUserIds != null && ArrayUtil.contains(
                            remindedUserIds,
                            feed.id
                        )
                    ) {
                        binding.matchedBadge.visibility = View.GONE
                        showRemindedState()
                    } else {
                        // Unreminded styling: a white card with primary-coloured text and icon
                        // tint.
                        val primaryColor = ContextCompat.getColor(
                            itemView.context,
                            R.color.tw_primaryColor
                        )
                        binding.matchedBadge.visibility = View.GONE
                        binding.btnRemind.setCardBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.tw_white_color
                            )
                        )
                        binding.tvRemind.text =
                            itemView.context.getString(R.string.tw_me_people_i_like_remind)
                        binding.tvRemind.setTextColor(primaryColor)
                        ThemeUtil.setTint(binding.ivRemind, primaryColor)
                    }
                }
            }
        }
    }

    fun showRemindAnimation() {
        // Animates only when the badge is hidden, so a card whose badge is already visible, such
        // as a matched one, is not animated again.
        if (binding.matchedBadge.visibility == View.GONE) {
            val anim: Animation =
                TwineSessionManager.getInstance().scaleOutAnimation
            binding.matchedBadge.startAnimation(anim)
            binding.matchedBadge.visibility = View.VISIBLE
        }
    }

    fun showRemindedState() {
        // The label text is the same as in the unreminded state; only the card, text and icon
        // colours mark the button as reminded.
        val darkGrey = Color.parseColor("#6B6B6B")
        val grey = Color.parseColor("#929292")
        binding.btnRemind.setCardBackgroundColor(grey)
        binding.tvRemind.text = itemView.context.getString(R.string.tw_me_people_i_like_remind)
        binding.tvRemind.setTextColor(darkGrey)
        ThemeUtil.setTint(binding.ivRemind, darkGrey)
    }

}
