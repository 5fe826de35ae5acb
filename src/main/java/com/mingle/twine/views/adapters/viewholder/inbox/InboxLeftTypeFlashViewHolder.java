/*
 * Binds an incoming flash message, whose content stays behind a bubble until it is opened. bind
 * runs the base holder, then bindFlashContent, which styles the bubble and stops early once the
 * flash has expired. Otherwise it picks a hint and icon from the message kind and loads the
 * sender's avatar through Glide, with one retry on the URL plus .jpg. It then sets the report
 * button and routes a bubble tap to the long-click listener.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.MessageViewHolderListener;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxMessageBaseViewHolder;
import com.mingle.twine.views.binding.InboxLeftTypeFlashBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InboxLeftTypeFlashViewHolder extends InboxMessageBaseViewHolder {
    private final InboxLeftTypeFlashBinding flashBinding;
    /**
     * Held weakly, so this holder does not keep the listener alive.
     */
    private final WeakReference<MessageViewHolderListener> listenerRef;

    public InboxLeftTypeFlashViewHolder(InboxLeftTypeFlashBinding binding,
                                        InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener,
                                        InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener,
                                        InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener,
                                        MessageViewHolderListener listener,
                                        Activity activity) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, true);
        this.flashBinding = binding;
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Loads the avatar with the placeholder shown both while loading and on error. On failure a
     * second request, for the same URL plus .jpg, is posted to the main thread. That request has
     * no listener, so a failed retry ends on the placeholder and never loops.
     */
    private void loadProfilePhoto(final InboxUser user, RequestManager requestManager) {
        requestManager.load(user.profilePhotoUrl)
                .placeholder(R.drawable.tw_avatar_placeholder)
                .error(R.drawable.tw_avatar_placeholder).dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // retry with the ".jpg" variant of the URL
                        new Handler(Looper.getMainLooper()).post(() -> retryLoad(user));

                        // Returning false lets Glide still show the error placeholder while the
                        // retry is pending.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // False keeps Glide's normal handling, which puts the loaded image into
                        // the avatar.
                        return false;
                    }

                    private void retryLoad(InboxUser user) {
                        // Gets a fresh request manager from the avatar's context instead of
                        // reusing the one from the failed load.
                        GlideUtil.withRequestManager(flashBinding.avatar.getContext(), requestManager -> loadJpgPhoto(user, requestManager));
                    }

                    private void loadJpgPhoto(InboxUser user, RequestManager requestManager) {
                        requestManager.load(user.profilePhotoUrl + ".jpg")
                                .placeholder(R.drawable.tw_avatar_placeholder)
                                .error(R.drawable.tw_avatar_placeholder).dontAnimate()
                                .into(flashBinding.avatar);
                    }
                })
                .into(flashBinding.avatar);
    }

    private void onReportClick(View view) {
        clickListener.onItemSelected(getBindingAdapterPosition());
    }

    /**
     * A bubble tap goes to the long-click listener with the message layout, the adapter position
     * and true. With no listener, the tap does nothing.
     */
    private void onFlashClick(View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClickTap(flashBinding.messageLayout, getAdapterPosition(), true);
        }
    }

    private void bindFlashContent(InboxMessage message) {
        flashBinding.flashBubble.setBackgroundResource(R.drawable.left_flash_bg);
        flashBinding.flashLayout.setVisibility(View.VISIBLE);

        long currentTime = System.currentTimeMillis();
        // Seconds left are flashDuration minus the whole seconds since viewedAt. A 10 s flash
        // viewed 4 s ago leaves 6, and one viewed 12 s ago leaves -2. When viewedAt is 0, the
        // result is a large negative number.
        int remainDuration = message.flashDuration - (int) ((currentTime - message.viewedAt) / 1000);
        // Only an opened flash (viewedAt non-zero) that has run out counts as viewed, so an
        // unopened one stays live whatever remainDuration says.
        boolean isViewed = message.viewedAt != 0 && remainDuration <= 0;
        // An expired flash keeps only the bubble background and the visible layout. The hint,
        // icon, avatar, report button and tap handler stay as an earlier bind left them.
        if (isViewed) {
            // flash has expired, nothing more to bind
            return;
        }

        // Checked in order, and the first match wins: sticker or giphy types, then non-empty text
        // without "Sticker", then photo, audio and video when the attachment has a local path or
        // URL. The first three use the click-to-view hint and audio and video use click-to-play. A
        // message matching none keeps the old hint and icon.
        if ("sticker".equalsIgnoreCase(message.messageType) ||
                "giphy".equalsIgnoreCase(message.messageType)) {
            flashBinding.flashHint.setText(flashBinding.flashHint.getContext().getString(R.string.tw_flash_message_click_to_view));
            flashBinding.flashIcon.setImageResource(R.drawable.ic_tw_flash_photo);
        } else if (!TextUtils.isEmpty(message.content) &&
                !message.content.contains("Sticker")) {
            // Flash text
            flashBinding.flashHint.setText(flashBinding.flashHint.getContext().getString(R.string.tw_flash_message_click_to_view));
            flashBinding.flashIcon.setImageResource(R.drawable.ic_tw_flash_text);
        } else if (message.attachedPhoto != null &&
                (!TextUtils.isEmpty(message.photoPath) ||
                        !TextUtils.isEmpty(message.attachedPhoto.photoUrl))) {
            // Flash photo
            flashBinding.flashHint.setText(flashBinding.flashHint.getContext().getString(R.string.tw_flash_message_click_to_view));
            flashBinding.flashIcon.setImageResource(R.drawable.ic_tw_flash_photo);
        } else if (message.attachedAudio != null &&
                (!TextUtils.isEmpty(message.audioPath) ||
                        !TextUtils.isEmpty(message.attachedAudio.audioUrl))) {
            // Flash audio
            flashBinding.flashHint.setText(flashBinding.flashHint.getContext().getString(R.string.tw_flash_message_click_to_play));
            flashBinding.flashIcon.setImageResource(R.drawable.ic_tw_flash_audio);
        } else if (message.attachedVideo != null &&
                (!TextUtils.isEmpty(message.videoPath) ||
                        !TextUtils.isEmpty(message.attachedVideo.videoUrl))) {
            // Flash video
            flashBinding.flashHint.setText(flashBinding.flashHint.getContext().getString(R.string.tw_flash_message_click_to_play));
            flashBinding.flashIcon.setImageResource(R.drawable.ic_tw_flash_video);
        }

        // Load sender photo
        InboxUser user = message.user;
        // The avatar loads only when the sender has a non-empty photo URL; otherwise the view is
        // left untouched.
        if (user != null && !TextUtils.isEmpty(user.profilePhotoUrl)) {
            View avatarView = flashBinding.avatar;
            if (avatarView != null) {
                GlideUtil.withRequestManager(avatarView.getContext(), requestManager -> loadProfilePhoto(user, requestManager));
            }
        }

        // Report button
        if (flashBinding.reportButton != null) {
            // Uses the same report state as the other incoming holders: reported shows the
            // reported icon in the primary color, and otherwise the plain icon shows in gray.
            boolean isReported = message.isReported;
            flashBinding.reportButton.setImageResource(isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(flashBinding.reportButton, ColorStateList.valueOf(ContextCompat.getColor(activityRef.get(), isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            flashBinding.reportButton.setOnClickListener(this::onReportClick);
        }

        // Flash container click
        flashBinding.flashBubble.setOnClickListener(this::onFlashClick);
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType,
                     boolean isLastInGroup, ArrayList selectedIds,
                     boolean blurAvatar) {
        // The base bind runs first, so the flash content set here lands on top of it.
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        bindFlashContent(message);
    }
}
