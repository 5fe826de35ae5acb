/*
 * Shows a reward offer as a conversation-style inbox row, with a swipe menu. The row always uses
 * the app icon and app name as the sender. bind styles the row as read or unread from the
 * wrapper's status and builds the message from the reward's fields. Tapping the row calls
 * onItemClick, and tapping the menu button calls onDeleteClick; both pass the stored wrapper.
 * Because holders are recycled, bind resets the styling and closes any open menu.
 */
package com.mingle.twine.views.adapters.viewholder

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.global.utils.PixelUtil
import com.mingle.global.utils.date.DateTimeUtil
import com.mingle.global.widgets.swipelayout.listener.SimpleSwipeSwitchListener
import com.mingle.global.widgets.swipelayout.view.SwipeLayout
import com.mingle.twine.databinding.ViewConversationItemBinding
import com.mingle.twine.fragments.inbox.InboxConversationsFragment
import com.mingle.twine.models.User
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.views.adapters.InboxConversationsRecyclerViewAdapter
import java.util.Date

class RandomRewardViewHolder constructor(
    view: View,
    val listener: InboxConversationsRecyclerViewAdapter.OnItemClickListener?,
    private val user: User
) : RecyclerView.ViewHolder(view) {
    /**
     * Set on each bind and read by the click handler, so clicks before the first bind pass null.
     */
    private var wrapper: InboxConversationsFragment.RandomRewardWrapper? = null
    private val binding: ViewConversationItemBinding = ViewConversationItemBinding.bind(view)

    init {
        // The badge is hidden once, here. bind never shows it, so it stays hidden across
        // recycling.
        binding.badgeView.setVisibility(View.GONE)
        // Clears the pressed state of the content whenever the end menu opens or closes, so the
        // row does not stay highlighted after a swipe.
        binding.swipeLayout.setSwipeListener(object : SimpleSwipeSwitchListener() {
            override fun endMenuClosed(swipeLayout: SwipeLayout) {
                super.endMenuClosed(swipeLayout)
                binding.layoutContent.setPressed(false)
            }

            override fun endMenuOpened(swipeLayout: SwipeLayout) {
                super.endMenuOpened(swipeLayout)
                binding.layoutContent.setPressed(false)
            }
        })
        // A single handler serves both views and decides what to do by checking which view was
        // clicked.
        val onClickListener: View.OnClickListener = object : DebouncedOnClickListener(300) {
            override fun onDebouncedClick(v: View?) {
                if (v == binding.swipeLayout) {
                    if (bindingAdapterPosition != -1) {
                        // click whole item
                        listener?.onItemClick(v, bindingAdapterPosition, wrapper)
                    }
                } else if (v == binding.btnMenu) {
                    // Like the row click, this is skipped at NO_POSITION (-1).
                    if (bindingAdapterPosition != -1) {
                        listener?.onDeleteClick(v, bindingAdapterPosition, wrapper)
                    }
                }
            }
        }
        binding.swipeLayout.setOnClickListener(onClickListener)
        binding.btnMenu.setOnClickListener(onClickListener)
    }

    fun bind(wrapper: InboxConversationsFragment.RandomRewardWrapper) {
        this.wrapper = wrapper
        val status = wrapper.getStatus()
        // Unread rows get a 1 dp border in the secondary color and bold text. Read rows drop the
        // border and use normal text. The indicator is invisible in both cases.
        if (!status.isRead) {
            // unread
            binding.imgAvatar.setBorderColor(ContextCompat.getColor(itemView.context, R.color.tw_secondaryColor))
            binding.imgAvatar.setBorderWidth(PixelUtil.dpToPx(itemView.context, 1))
            binding.tvName.setTypeface(null, Typeface.BOLD)
            binding.tvMessage.setTypeface(null, Typeface.BOLD)
            binding.tvMessage.setTextColor(
                ContextCompat.getColor(
                    itemView.context, R.color.charm_name_color_unread
                )
            )
            binding.indicatorView.setVisibility(View.INVISIBLE)
        } else {
            // read
            binding.imgAvatar.setBorderWidth(0)
            binding.tvName.setTypeface(null, Typeface.NORMAL)
            binding.tvMessage.setTypeface(null, Typeface.NORMAL)
            binding.tvMessage.setTextColor(
                ContextCompat.getColor(
                    itemView.context, R.color.charm_name_color_read
                )
            )
            binding.indicatorView.setVisibility(View.INVISIBLE)
        }
        // The avatar and name are fixed here and do not come from the wrapper.
        binding.imgAvatar.setImageResource(R.mipmap.tw_app_icon)
        binding.tvName.setText(itemView.context.getString(R.string.tw_app_name))
        val reward = status.discountReward
        val date: Date? = DateTimeUtil.parseDate(
            reward.expiredAt,
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
            )
        // If parsing returns null, tvMessage is left as it was. A recycled holder then keeps its
        // previous message.
        if (date != null) {
            val dateTime = DateTimeUtil.formatDate(date, "HH:mm MMMM dd, yyyy")
            // The string's arguments, in order, are: the current user's name, the discount
            // percentage, the hours until expiry and the formatted expiry time. The result is
            // parsed as HTML.
            binding.tvMessage.setText(
                TwineUtils.fromHtml(
                    itemView.context.getString(
                        R.string.tw_random_reward_message,
                        user.name,
                        reward.discountPercentage,
                        reward.expiredInHours,
                        dateTime
                    )
                )
            )
        }
        // A recycled holder can arrive with its menu still open, so the menu is closed on every
        // bind.
        if (binding.swipeLayout.isMenuOpen()) {
            binding.swipeLayout.smoothCloseMenu()
        }
    }
}
