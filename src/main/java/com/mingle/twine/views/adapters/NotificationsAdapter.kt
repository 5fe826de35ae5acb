/*
 * Renders a list of Notification rows. Each row picks its avatar, type icon and message text from
 * the runtime subtype of the notification's data, then styles the row as read or unread and fills
 * in a relative time. setNotifications replaces the list wholesale, and a full redraw rebinds
 * every visible row. Clicks go to the listener passed to the constructor. The time text is
 * computed on a background dispatcher inside a coroutine scope tied to the row view, then set on
 * the main thread.
 */
package com.mingle.twine.views.adapters

import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.github.satoshun.coroutine.autodispose.view.autoDisposeScope
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.ViewNotificationItemBinding
import com.mingle.twine.models.Notification
import com.mingle.twine.utils.BlurTransformation
import com.mingle.twine.utils.TwineUtils

import io.plaidapp.util.ColorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationsAdapter(listener: OnItemClickListener) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
    private val listener: OnItemClickListener
    /**
     * Created on first access, so it is always present once any method touches it.
     */
    private val items by lazy { ArrayList<Notification>() }

    interface OnItemClickListener {
        fun onItemClick(v: View, notification: Notification)
    }

    init {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Matches by Notification equality and returns -1 when absent. Because this is the adapter's
     * own list, a found index is also the adapter position to notify.
     */
    fun indexOfNotification(notification: Notification): Int {
        return items.indexOf(notification)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val notification: Notification = items[position]
        viewHolder.bind(notification)
        // The position captured here is the one from bind time, but the list is read when the
        // click happens.
        viewHolder.itemView.setOnClickListener { v -> listener.onItemClick(v, items[position]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binder: ViewNotificationItemBinding = ViewNotificationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binder)
    }

    /**
     * Replaces every item and redraws all rows, even when the new list matches the old one.
     */
    fun setNotifications(notifications: List<Notification>) {
        items.clear()
        items.addAll(notifications)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: ViewNotificationItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(notification: Notification) {
            // When data is null, no branch below sets the avatar, icon or message; only the read
            // styling and the time are applied.
            val info: Notification.NotificationInfo? = notification.data
            if (info != null) {
                // Subtypes are tested in this order and only the first match applies.
                if (info is Notification.ReceivedMessageInfo) {
                    // System messages show the app icon and the message text carried in info.
                    // Other messages load the sender's avatar and a templated text instead.
                    if (info.isSystemMessage) {
                        binding.avatarImage.setImageResource(R.mipmap.tw_app_icon)
                        binding.typeIcon.setImageResource(R.drawable.ic_notification_type_app)
                        binding.messageText.setText(info.message)
                    } else {
                        // When isBlurProfileUrl is set, the avatar is blurred by
                        // BlurTransformation instead of center-cropped. The placeholder also
                        // stands in on error, and dontAnimate swaps in the image without a fade.
                        GlideUtil.withRequestManager(itemView.context) { action ->
                            action.load(info.profileUrl)
                                    .placeholder(R.drawable.tw_avatar_placeholder)
                                    .error(R.drawable.tw_avatar_placeholder)
                                    .transform(if (info.isBlurProfileUrl) BlurTransformation(TwineApplication.getApp(), 100) else CenterCrop())
                                    .dontAnimate()
                                    .into(binding.avatarImage)
                        }
                        binding.typeIcon.setImageResource(R.drawable.ic_notification_type_message)
                        // The sender's name fills the string template, and the result is parsed as
                        // HTML by TwineUtils.fromHtml before display.
                        binding.messageText.setText(TwineUtils.fromHtml(itemView.context.getString(R.string.tw_notifications_message_received, info.friendUserName)))
                    }
                } else if (info is Notification.LikeInfo) {
                    binding.avatarImage.setImageResource(R.mipmap.tw_app_icon)
                    binding.typeIcon.setImageResource(R.drawable.ic_notification_type_app)
                    // Likes show the app icon with the notification's own message rather than
                    // anything from info.
                    binding.messageText.setText(notification.message)
                } else if (info is Notification.HiInfo) {
                    GlideUtil.withRequestManager(itemView.context) { action ->
                        action.load(info.senderAvatarUrl)
                                .placeholder(R.drawable.tw_avatar_placeholder)
                                .error(R.drawable.tw_avatar_placeholder)
                                .dontAnimate()
                                .into(binding.avatarImage)
                    }
                    binding.typeIcon.setImageResource(R.drawable.ic_notification_type_hi)
                    binding.messageText.setText(notification.message)
                } else if (info is Notification.WhoLikedMeInfo) {
                    binding.avatarImage.setImageResource(R.mipmap.tw_app_icon)
                    binding.typeIcon.setImageResource(R.drawable.ic_notification_type_app)
                    // fansCount goes through formatBadgeCount before it fills the template;
                    // viewedMeCount below is treated the same way.
                    binding.messageText.setText(itemView.context.getString(R.string.tw_notifications_message_people_liked,
                            TwineUtils.formatBadgeCount(itemView.context, info.fansCount)))
                } else if (info is Notification.WhoViewedMeInfo) {
                    binding.avatarImage.setImageResource(R.mipmap.tw_app_icon)
                    binding.typeIcon.setImageResource(R.drawable.ic_notification_type_viewed_me)
                    binding.messageText.setText(itemView.context.getString(R.string.tw_notifications_message_people_viewed,
                            TwineUtils.formatBadgeCount(itemView.context, info.viewedMeCount)))
                } else if (info is Notification.MatchedInfo) {
                    GlideUtil.withRequestManager(itemView.context) { action ->
                        action.load(info.matchedPartnerAvatarUrl)
                                .placeholder(R.drawable.tw_avatar_placeholder)
                                .error(R.drawable.tw_avatar_placeholder)
                                .dontAnimate()
                                .into(binding.avatarImage)
                    }
                    binding.typeIcon.setImageResource(R.drawable.ic_notification_type_app)
                    binding.messageText.setText(notification.message)
                } else if ("media_rejected" == info.type) {
                    binding.avatarImage.setImageResource(R.mipmap.tw_app_icon)
                    // Resource 0 clears the type icon, so rejected-media rows show no icon.
                    binding.typeIcon.setImageResource(0)
                    binding.messageText.setText(notification.message)
                }
            }
            // Read rows use the regular typeface on a white background. Unread rows use bold text
            // on the primary color at 0.2 alpha.
            if (notification.isRead) {
                binding.messageText.typeface = Typeface.DEFAULT
                binding.timeText.typeface = Typeface.DEFAULT
                binding.root.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.tw_whitePrimary))
            } else {
                binding.messageText.typeface = Typeface.DEFAULT_BOLD
                binding.timeText.typeface = Typeface.DEFAULT_BOLD
                binding.root.setBackgroundColor(ColorUtils.modifyAlpha(ContextCompat.getColor(binding.root.context, R.color.tw_primaryColor), 0.2f))
            }
            // The relative time text is computed off the main thread, then shown on it.
            binding.root.autoDisposeScope.launch(Dispatchers.Main) {
                // notification.time is measured against the current clock, so it must be epoch
                // milliseconds. With second resolution, a time 90 seconds ago reads as 1 minute
                // ago.
                val relativeDate: CharSequence = withContext(Dispatchers.Default) { DateUtils.getRelativeTimeSpanString(notification.time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS) }
                binding.timeText.text = relativeDate
            }
        }
    }

}
