/*
 * Binds an outgoing flash message row. After the shared right-side binding, bindFlash gives the
 * bubble the flash background and, for a message not yet viewed, shows a prompt text and icon
 * chosen from the message's content kind. A tap on such a bubble goes to the long-click listener
 * as a tap event. A failed send shows a retry button that hands the message back to the retry
 * listener.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mingle.DutchCupid.R;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.MessageViewHolderListener;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxMessageBaseViewHolder;
import com.mingle.twine.views.binding.InboxRightTypeFlashBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InboxRightTypeFlashViewHolder extends InboxMessageBaseViewHolder {
    /**
     * Holds the flash-typed binding; it has the same name as the base class field, so code in this
     * class reaches the flash views through it.
     */
    private final InboxRightTypeFlashBinding binding;
    private final WeakReference<MessageViewHolderListener> listenerRef;

    public InboxRightTypeFlashViewHolder(InboxRightTypeFlashBinding inboxRightTypeFlashBinding, InboxMessagesRecycleViewAdapter.OnItemClickListener onItemClickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener onItemLongClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener onItemRetryClickListener, MessageViewHolderListener messageViewHolderListener, Activity activity) {
        super(inboxRightTypeFlashBinding, onItemClickListener, onItemLongClickListener, onItemRetryClickListener, activity, false);
        this.binding = inboxRightTypeFlashBinding;
        this.listenerRef = new WeakReference<>(messageViewHolderListener);
    }

    private void onFlashClick(View view) {
        if (this.longClickListener != null) {
            // Forwards the tap as onItemLongClickTap with the row root and false, so the
            // long-click listener receives taps on an unviewed flash bubble.
            this.longClickListener.onItemLongClickTap(this.binding.root, getAdapterPosition(), false);
        }
    }

    private void onFlashRetryClick(InboxMessage inboxMessage, View view) {
        if (this.retryListener != null) {
            // The button is hidden before the listener runs, so it cannot be tapped again for the
            // same attempt; with no listener nothing changes.
            this.binding.retryButton.setVisibility(View.GONE);
            this.retryListener.onRetryClick(inboxMessage);
        }
    }

    private void bindFlash(final InboxMessage inboxMessage) {
        // These run before the null check, so even a null message leaves the flash background and
        // container visible.
        this.binding.bubble.setBackgroundResource(R.drawable.right_flash_bg);
        this.binding.flashContainer.setVisibility(View.VISIBLE);
        long currentTimeMillis = System.currentTimeMillis();
        if (inboxMessage == null) {
            return;
        }
        // Only a viewedAt of 0 gets the prompt text, icon and tap handler; other values leave
        // those views as they are.
        if (inboxMessage.viewedAt == 0) {
            this.binding.flashContainer.setVisibility(View.VISIBLE);
            // The first matching branch wins: sticker or giphy type, then non-empty text without
            // "Sticker", then photo, audio and video, each of the last three needing a local path
            // or a remote URL. For example a message of another type with content "hi" and an
            // attached audio gets the photo icon and the view prompt, not the play prompt. If
            // nothing matches, text and icon keep their earlier values.
            if ("sticker".equalsIgnoreCase(inboxMessage.messageType) || "giphy".equalsIgnoreCase(inboxMessage.messageType)) {
                this.binding.flashText.setText(this.binding.flashText.getContext().getString(R.string.tw_flash_message_click_to_view));
                this.binding.flashIcon.setImageResource(R.drawable.ic_tw_flash_photo_sent);
            } else if (!TextUtils.isEmpty(inboxMessage.content) && !inboxMessage.content.contains("Sticker")) {
                this.binding.flashText.setText(this.binding.flashText.getContext().getString(R.string.tw_flash_message_click_to_view));
                this.binding.flashIcon.setImageResource(R.drawable.ic_tw_flash_photo_sent);
            } else if (inboxMessage.attachedPhoto != null && (!TextUtils.isEmpty(inboxMessage.photoPath) || !TextUtils.isEmpty(inboxMessage.attachedPhoto.photoUrl))) {
                this.binding.flashText.setText(this.binding.flashText.getContext().getString(R.string.tw_flash_message_click_to_view));
                this.binding.flashIcon.setImageResource(R.drawable.ic_tw_flash_photo_sent);
            } else if (inboxMessage.attachedAudio != null && (!TextUtils.isEmpty(inboxMessage.audioPath) || !TextUtils.isEmpty(inboxMessage.attachedAudio.audioUrl))) {
                this.binding.flashText.setText(this.binding.flashText.getContext().getString(R.string.tw_flash_message_click_to_play));
                this.binding.flashIcon.setImageResource(R.drawable.ic_tw_flash_audio_sent);
            } else if (inboxMessage.attachedVideo != null && (!TextUtils.isEmpty(inboxMessage.videoPath) || !TextUtils.isEmpty(inboxMessage.attachedVideo.videoUrl))) {
                this.binding.flashText.setText(this.binding.flashText.getContext().getString(R.string.tw_flash_message_click_to_play));
                this.binding.flashIcon.setImageResource(R.drawable.ic_tw_flash_video_sent);
            }
            this.binding.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    InboxRightTypeFlashViewHolder.this.onFlashClick(view);
                }
            });
        }
        // Checked whether or not the flash was viewed; status "failed" is matched ignoring case.
        if ("failed".equalsIgnoreCase(inboxMessage.status)) {
            this.binding.retryButton.setVisibility(View.VISIBLE);
            this.binding.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    InboxRightTypeFlashViewHolder.this.onFlashRetryClick(inboxMessage, view);
                }
            });
        } else {
            this.binding.retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(InboxMessage inboxMessage, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList<Long> selectedIds, boolean blurAvatar) {
        super.bind(inboxMessage, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // bindFlash runs after super.bind, so its bubble background and retry handling are applied
        // last.
        bindFlash(inboxMessage);
    }
}
