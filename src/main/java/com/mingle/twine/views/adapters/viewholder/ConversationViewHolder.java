package com.mingle.twine.views.adapters.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.util.CollectionUtils;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.PixelUtil;
import com.mingle.global.widgets.swipelayout.listener.SimpleSwipeSwitchListener;
import com.mingle.global.widgets.swipelayout.view.SwipeHorizontalLayout;
import com.mingle.global.widgets.swipelayout.view.SwipeLayout;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.BlurTransformation;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDateTimeUtil;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.UrlHelper;
import com.mingle.twine.views.adapters.InboxConversationsRecyclerViewAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojioneHelper;

import java.util.ArrayList;

/**
 * Row view for one inbox conversation: avatar, name with badge, last-message preview, unread
 * styling, and a swipe menu with unmatch and delete actions. The item view itself must be a
 * SwipeHorizontalLayout, since the constructor casts it.
 */
public class ConversationViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    private final CircleImageView avatarView;
    @NonNull
    private final CircleImageView verifiedImage;
    @NonNull
    private final SwipeHorizontalLayout swipeLayout;
    @NonNull
    private final ConstraintLayout contentLayout;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final EmojiAppCompatTextView messageText;
    @NonNull
    private final TextView timeText;
    @NonNull
    private final TextView newMessageCountText;
    @NonNull
    private final InboxConversationsRecyclerViewAdapter.OnItemClickListener itemClickListener;
    @NonNull
    private final ImageView messageTypeIcon;
    @NonNull
    private final View unmatchMenu, deleteMenu;
    @Nullable
    private final User currentUser;
    @Nullable
    private InboxConversation conversation;

    /**
     * The click listener is required; currentUser may be null, though several preview branches in
     * bindLastMessage read it without a null check.
     */
    public ConversationViewHolder(@NonNull View itemView, @NonNull InboxConversationsRecyclerViewAdapter.OnItemClickListener clickListener, @Nullable User currentUser) {
        super(itemView);
        this.itemClickListener = clickListener;
        this.currentUser = currentUser;

        swipeLayout = (SwipeHorizontalLayout) itemView;
        contentLayout = itemView.findViewById(R.id.swipeLayoutContent);
        avatarView = itemView.findViewById(R.id.avatarView);
        verifiedImage = itemView.findViewById(R.id.imgVerified);
        nameText = itemView.findViewById(R.id.tv_friend_user_name);
        messageTypeIcon = itemView.findViewById(R.id.iv_message_type);
        messageText = itemView.findViewById(R.id.tv_message);
        timeText = itemView.findViewById(R.id.tv_time_description);
        newMessageCountText = itemView.findViewById(R.id.tv_new_message_count);
        unmatchMenu = itemView.findViewById(R.id.menu_unmatch);
        deleteMenu = itemView.findViewById(R.id.menu_delete);

        // A mask of zero turns off automatic link detection, so preview text is never made
        // clickable.
        messageText.setAutoLinkMask(0);

        // Opening or closing the swipe menu clears the pressed state of the content, so the row
        // does not stay highlighted after a swipe.
        swipeLayout.setSwipeListener(new SimpleSwipeSwitchListener() {
            @Override
            public void endMenuClosed(SwipeLayout layout) {
                super.endMenuClosed(layout);
                contentLayout.setPressed(false);

            }

            @Override
            public void endMenuOpened(SwipeLayout layout) {
                super.endMenuOpened(layout);
                contentLayout.setPressed(false);
            }
        });

        // One debounced listener serves all four clickable views and dispatches on view id. Every
        // branch checks for a valid position, so clicks that arrive after the row was removed or
        // rebound are dropped.
        DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.swipe_layout: {
                        if (itemClickListener != null && hasValidPosition()) {
                            itemClickListener.onItemClick(v, getBindingAdapterPosition(), conversation);
                        }
                    }
                    break;

                    case R.id.avatarView: {
                        // Avatar taps are ignored for masked conversations. This dereferences
                        // conversation, which is only set once bind has run.
                        if (itemClickListener != null && hasValidPosition() && !conversation.isEncounterLikePending()) {
                            itemClickListener.onAvatarClick(avatarView, getBindingAdapterPosition(), conversation);
                        }
                    }
                    break;

                    case R.id.menu_unmatch: {
                        if (itemClickListener != null && hasValidPosition()) {
                            itemClickListener.onUnmatchClick(unmatchMenu, getBindingAdapterPosition(), conversation);
                        }
                    }
                    break;

                    case R.id.menu_delete: {
                        if (itemClickListener != null && hasValidPosition()) {
                            itemClickListener.onDeleteClick(deleteMenu, getBindingAdapterPosition(), conversation);
                        }
                    }
                    break;
                }
            }
        };

        swipeLayout.setOnClickListener(debouncedOnClickListener);
        avatarView.setOnClickListener(debouncedOnClickListener);
        unmatchMenu.setOnClickListener(debouncedOnClickListener);
        deleteMenu.setOnClickListener(debouncedOnClickListener);
    }

    /**
     * -1 is RecyclerView.NO_POSITION, returned while the holder is not bound to an adapter
     * position.
     */
    private boolean hasValidPosition() {
        return getBindingAdapterPosition() != -1;
    }

    /**
     * The conversation's own name wins over the recipient's name. If both are empty the name is
     * blank. Masking is applied after the choice, so it covers either source.
     */
    private void bindName(@NonNull InboxConversation conversation, @Nullable InboxUser recipient) {
        String name = "";
        if (!TextUtils.isEmpty(conversation.name)) {
            name = conversation.name;
        } else if (recipient != null && !TextUtils.isEmpty(recipient.name)) {
            name = recipient.name;
        }
        boolean maskedName = conversation.isEncounterLikePending();
        if (maskedName) name = TwineUtils.maskMiddleCharacters(name);
        nameText.setText(name);
        // Trailing badge drawable next to the name
        if (conversation.isEncounterZodiac()) {
            // The primary badge takes precedence over the secondary one. The else branch clears
            // any drawable left from a recycled row.
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, R.drawable.ic_tw_badge_primary, 0);
        } else if (conversation.isEncounterPersonality()) {
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, R.drawable.ic_tw_badge_secondary, 0);
        } else {
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, 0, 0);
        }
    }

    /**
     * Fills the preview line and type icon from the newest usable message. Every path sets both
     * views, because this holder is recycled across rows.
     */
    private void bindLastMessage(@NonNull InboxConversation conversation) {
        Context context = itemView.getContext();
        String messagePreviewStr = null;

        InboxMessage lastValidMessage = null;
        ArrayList<InboxMessage> messages = conversation.messages;
        // A null or empty list gives a blank preview with no icon.
        if (CollectionUtils.isEmpty(messages)) {
            messageTypeIcon.setVisibility(View.GONE);
            messageText.setText("");
            return;
        }
        // Newest message that is not an already viewed flash message
        for (int i = messages.size() - 1; i >= 0; i--) {
            InboxMessage msg = messages.get(i);
            // Null messages are skipped. A flash message (flashDuration > 0) is skipped only once
            // it has been viewed (viewedAt != 0), so an unseen flash message can still be
            // previewed.
            if (msg != null && (msg.flashDuration <= 0 || msg.viewedAt == 0)) {
                lastValidMessage = msg;
                break;
            }
        }

        if (lastValidMessage != null) {
            // For flash messages the icon is chosen here by content kind. A later branch may
            // replace it, or hide it again if the message is reported.
            if (lastValidMessage.flashDuration > 0) {
                messageTypeIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(lastValidMessage.content)) {
                    messageTypeIcon.setImageResource(R.drawable.ic_tw_flash_text);
                } else if (lastValidMessage.attachedPhoto != null && (!TextUtils.isEmpty(lastValidMessage.photoPath) || !TextUtils.isEmpty(lastValidMessage.attachedPhoto.photoUrl))) {
                    messageTypeIcon.setImageResource(R.drawable.ic_tw_flash_photo);
                } else if (lastValidMessage.attachedAudio != null && (!TextUtils.isEmpty(lastValidMessage.audioPath) || !TextUtils.isEmpty(lastValidMessage.attachedAudio.audioUrl))) {
                    messageTypeIcon.setImageResource(R.drawable.ic_tw_flash_audio);
                } else if (lastValidMessage.attachedVideo != null && (!TextUtils.isEmpty(lastValidMessage.videoPath) || !TextUtils.isEmpty(lastValidMessage.attachedVideo.videoUrl))) {
                    messageTypeIcon.setImageResource(R.drawable.ic_tw_flash_video);
                }
            }
            // A reported message shows only the reported notice and skips all other preview logic.
            if (lastValidMessage.isReported) {
                messageTypeIcon.setVisibility(View.GONE);
                messageText.setText(R.string.flag_message_reported);
                return;
            }

            // These two fixed system texts are compared ignoring case and replaced with localized
            // strings. Stickers and giphy messages get no text preview; they are handled by the
            // fallback branches below.
            if ("You two have been matched!".equalsIgnoreCase(lastValidMessage.content)) {
                messagePreviewStr = context.getString(R.string.inbox_message_you_two_have_been_matched);
            } else if ("You have found your \"Soul-match\"".equalsIgnoreCase(lastValidMessage.content)) {
                messagePreviewStr = context.getString(R.string.inbox_message_you_have_found_your_soul_match);
            } else if (TextUtils.isEmpty(lastValidMessage.stickerUrl) && !"giphy".equals(lastValidMessage.messageType)) {
                messagePreviewStr = lastValidMessage.content;
            }

            if (!TextUtils.isEmpty(messagePreviewStr)) {
                // A thumbnail takes precedence over the text, so the row reads as an attached
                // photo even when content is present.
                if (!TextUtils.isEmpty(lastValidMessage.thumbnailUrl)) {
                    messageTypeIcon.setVisibility(View.VISIBLE);
                    messageTypeIcon.setImageResource(R.drawable.ic_tw_message_photo);
                    // Sent versus received is decided by comparing the sender's inbox user id with
                    // the current user's.
                    if (lastValidMessage.user != null && currentUser != null && lastValidMessage.user.inboxUserId == currentUser.inboxUserId) {
                        messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_photo_attached_sent));
                    } else {
                        messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_photo_attached_received));
                    }
                } else if (UrlHelper.extractYoutubeId(messagePreviewStr) != null) {
                    messageTypeIcon.setVisibility(View.VISIBLE);
                    messageTypeIcon.setImageResource(R.drawable.ic_tw_message_video);
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_received));
                } else {
                    messageTypeIcon.setVisibility(View.GONE);
                    messageText.setText(EmojioneHelper.shortnameToUnicode(messagePreviewStr, false));
                }
            } else if (TextUtils.isEmpty(lastValidMessage.stickerUrl)
                    && lastValidMessage.attachedPhoto != null && (!TextUtils.isEmpty(lastValidMessage.photoPath) || !TextUtils.isEmpty(lastValidMessage.attachedPhoto.photoUrl))) {
                messageTypeIcon.setVisibility(View.VISIBLE);
                messageTypeIcon.setImageResource(R.drawable.ic_tw_message_photo);
                if (lastValidMessage.user != null && lastValidMessage.user.inboxUserId == currentUser.inboxUserId) {
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_photo_attached_sent));
                } else {
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_photo_attached_received));
                }
            } else if (lastValidMessage.attachedAudio != null && (!TextUtils.isEmpty(lastValidMessage.audioPath) || !TextUtils.isEmpty(lastValidMessage.attachedAudio.audioUrl))) {
                messageTypeIcon.setVisibility(View.VISIBLE);
                messageTypeIcon.setImageResource(R.drawable.ic_tw_message_audio);
                if (lastValidMessage.user != null && lastValidMessage.user.inboxUserId == currentUser.inboxUserId) {
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_audio_attached_sent));
                } else {
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_audio_attached_received));
                }
            } else if (lastValidMessage.attachedVideo != null && (!TextUtils.isEmpty(lastValidMessage.videoPath) || !TextUtils.isEmpty(lastValidMessage.attachedVideo.videoUrl))) {
                messageTypeIcon.setVisibility(View.VISIBLE);
                messageTypeIcon.setImageResource(R.drawable.ic_tw_message_video);
                if (lastValidMessage.user != null && lastValidMessage.user.inboxUserId == currentUser.inboxUserId) {
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_sent));
                } else {
                    messageText.setText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_received));
                }
            } else if (!TextUtils.isEmpty(lastValidMessage.stickerUrl)) {
                messageTypeIcon.setVisibility(View.VISIBLE);
                messageTypeIcon.setImageResource(R.drawable.ic_tw_message_photo);
                if (lastValidMessage.user != null && lastValidMessage.user.inboxUserId == currentUser.inboxUserId) {
                    messageText.setText(context.getString(R.string.inbox_conversation_message_sticker_attached_sent));
                } else {
                    messageText.setText(context.getString(R.string.inbox_conversation_message_sticker_attached_received));
                }
            } else if ("giphy".equals(lastValidMessage.messageType)) {
                messageTypeIcon.setVisibility(View.VISIBLE);
                messageTypeIcon.setImageResource(R.drawable.ic_tw_message_photo);
                if (lastValidMessage.user != null && lastValidMessage.user.inboxUserId == currentUser.inboxUserId) {
                    messageText.setText(context.getString(R.string.inbox_conversation_message_gif_attached_sent));
                } else {
                    messageText.setText(context.getString(R.string.inbox_conversation_message_gif_attached_received));
                }
            } else {
                messageTypeIcon.setVisibility(View.GONE);
                messageText.setText("");
            }
        } else {
            messageTypeIcon.setVisibility(View.GONE);
            messageText.setText("");
        }
    }

    /**
     * Always sets an avatar image, either a placeholder or a Glide load, so a recycled view does
     * not keep another user's photo. Unread rows get a 2dp border in the secondary color; read
     * rows get a 1dp neutral border.
     */
    private void bindAvatar(@Nullable InboxUser recipient, boolean shouldHighlight, boolean isBlurred) {
        if (recipient != null) {
            if (!TextUtils.isEmpty(recipient.profilePhotoUrl)) {
                GlideUtil.withRequestManager(avatarView.getContext(), glide -> loadAvatar(recipient, isBlurred, glide));
            } else {
                avatarView.setImageResource(R.drawable.tw_avatar_placeholder);
            }
            // The verified badge is only updated when a recipient exists; with no recipient it
            // keeps whatever visibility it had before.
            verifiedImage.setVisibility(recipient.isExcluded() ? View.VISIBLE : View.GONE);
        } else {
            avatarView.setImageResource(R.drawable.tw_avatar_placeholder);
        }

        if (shouldHighlight) {
            avatarView.setBorderColor(ContextCompat.getColor(avatarView.getContext(), R.color.tw_secondaryColor));
            avatarView.setBorderWidth(PixelUtil.dpToPx(avatarView.getContext(), 2));
        } else {
            avatarView.setBorderColor(ContextCompat.getColor(avatarView.getContext(), R.color.tw_inbox_border_color));
            avatarView.setBorderWidth(PixelUtil.dpToPx(avatarView.getContext(), 1));
        }
    }

    /**
     * Blurred (masked) avatars use a blur transformation instead of a center crop. If the load
     * fails, it is retried once with ".jpg" appended to the url.
     */
    private void loadAvatar(@NonNull InboxUser recipient, boolean isBlurred, @NonNull RequestManager requestManager) {
        requestManager
                .load(recipient.profilePhotoUrl)
                .placeholder(R.drawable.tw_avatar_placeholder)
                .error(R.drawable.tw_avatar_placeholder)
                .transform(isBlurred ? new BlurTransformation(TwineApplication.instance, 100) : new CenterCrop())
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    private void retryLoad(@NonNull InboxUser recipient, boolean isBlurred) {
                        Context currentContext = avatarView.getContext();
                        // Skips the retry if the hosting activity has gone away while the first
                        // load was failing.
                        if (!TwineUtils.isActivityAlive(currentContext)) {
                            return;
                        }

                        GlideUtil.withRequestManager(currentContext, glide ->
                                glide.load(recipient.profilePhotoUrl + ".jpg")
                                        .placeholder(R.drawable.tw_avatar_placeholder)
                                        .error(R.drawable.tw_avatar_placeholder)
                                        .transform(isBlurred ? new BlurTransformation(TwineApplication.instance, 100) : new CenterCrop())
                                        .dontAnimate()
                                        .into(avatarView)
                        );
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Retry on the main thread with a ".jpg" suffix on the photo url
                        new Handler(Looper.getMainLooper()).post(() ->
                                retryLoad(recipient, isBlurred)
                        );
                        // Returning false lets Glide still apply its error placeholder while the
                        // retry is queued.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(avatarView);
    }

    /**
     * Unread rows show bold name and message and a badge count. Read rows hide the badge with
     * INVISIBLE rather than GONE, so the layout does not shift.
     */
    private void bindUnreadState(@NonNull InboxConversation conversation, boolean shouldHighlight) {
        Context context = itemView.getContext();
        if (shouldHighlight) {
            nameText.setTypeface(null, Typeface.BOLD);
            messageText.setTypeface(null, Typeface.BOLD);
            messageText.setTextColor(ContextCompat.getColor(context, R.color.charm_name_color_unread));
            TwineUtils.setBadgeCount(newMessageCountText, conversation.newMessagesCount);
        } else {
            nameText.setTypeface(null, Typeface.NORMAL);
            messageText.setTypeface(null, Typeface.NORMAL);
            messageText.setTextColor(ContextCompat.getColor(context, R.color.charm_name_color_read));
            newMessageCountText.setVisibility(View.INVISIBLE);
        }
        // Timestamps are parsed as ISO-8601 with a zone offset, for example
        // 2020-01-02T03:04:05+07:00.
        timeText.setText(TwineDateTimeUtil.formatTimeAgo(context, conversation.lastMessageCreatedAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
    }

    /**
     * Does nothing when the conversation is null or the inbox service is unavailable, leaving the
     * previous row's content in place.
     */
    public void bind(@Nullable InboxConversation conversation) {
        if (conversation == null || TwineApplication.instance.getInboxServiceOrConnect() == null) {
            return;
        }
        // Closes any swipe menu left open on a recycled view before new data is shown.
        if (swipeLayout.isMenuOpen()) {
            swipeLayout.smoothCloseMenu(0);
        }
        this.conversation = conversation;
        boolean shouldHighlight = InboxUtils.isUnread(conversation);
        boolean isBlurred = conversation.isEncounterLikePending();
        InboxUser recipient = TwineApplication.instance.getInboxServiceOrConnect().getPartnerInboxUser(conversation);
        bindAvatar(recipient, shouldHighlight, isBlurred);
        bindName(conversation, recipient);
        bindLastMessage(conversation);
        bindUnreadState(conversation, shouldHighlight);
    }
}
