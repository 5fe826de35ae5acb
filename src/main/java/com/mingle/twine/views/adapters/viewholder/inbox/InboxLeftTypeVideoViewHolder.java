/*
 * Binds an incoming video message row and adds two extras on top of the shared video binding: a
 * report flag and a blurred thumbnail with a toggle. bind runs the parent binding first, then sets
 * the flag's icon and tint from isReported. When both blur views exist in the layout, it loads a
 * blurred thumbnail and applies the message's isBlurred flag. The toggle writes the new state back
 * onto the message, so the same message rebinds in the same state after the row is recycled.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.utils.BlurTransformation;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeVideoViewHolder;
import com.mingle.twine.views.binding.InboxTypeVideoBinding;

import java.util.ArrayList;

public class InboxLeftTypeVideoViewHolder extends InboxTypeVideoViewHolder {
    public InboxLeftTypeVideoViewHolder(InboxTypeVideoBinding inboxTypeVideoBinding, InboxMessagesRecycleViewAdapter.OnItemClickListener onItemClickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener onItemLongClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener onItemRetryClickListener, Activity activity) {
        // The trailing true is the side flag; the right-hand flash holder passes false.
        super(inboxTypeVideoBinding, onItemClickListener, onItemLongClickListener, onItemRetryClickListener, activity, true);
    }

    private void onFlagClick(View view) {
        // The position is read at tap time, so it matches the row's current place in the adapter.
        this.clickListener.onItemSelected(getBindingAdapterPosition());
    }

    private void onBlurToggleClick(InboxMessage inboxMessage, View view) {
        // The state lives on the message rather than the holder; for example a message with
        // isBlurred false becomes true here, and the overlay and blur-on icon appear at once.
        boolean wasBlurred = inboxMessage.isBlurred;
        inboxMessage.isBlurred = !wasBlurred;
        showBlurred(!wasBlurred);
    }

    private void showBlurred(boolean blurred) {
        // Either blur view can be missing from the layout binding, and then nothing changes.
        if (this.videoBinding.blurredThumbnail == null || this.videoBinding.blurToggle == null) {
            return;
        }
        if (blurred) {
            this.videoBinding.blurredThumbnail.setVisibility(View.VISIBLE);
            this.videoBinding.blurToggle.setImageResource(R.drawable.ic_tw_blur_on);
            return;
        }
        this.videoBinding.blurredThumbnail.setVisibility(View.GONE);
        this.videoBinding.blurToggle.setImageResource(R.drawable.ic_tw_blur_off);
    }

    @Override
    public void bind(final InboxMessage inboxMessage, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList<Long> selectedIds, boolean blurAvatar) {
        super.bind(inboxMessage, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        if (this.videoBinding.flagButton != null) {
            // Reported messages get the reported icon tinted with the primary color, others get
            // the report icon in gray.
            this.videoBinding.flagButton.setImageResource(inboxMessage.isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(this.videoBinding.flagButton, ColorStateList.valueOf(ContextCompat.getColor((Context) this.activityReference.get(), inboxMessage.isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            this.videoBinding.flagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    InboxLeftTypeVideoViewHolder.this.onFlagClick(view);
                }
            });
        }
        // Without both blur views the thumbnail load and the toggle are skipped.
        if (this.videoBinding.blurredThumbnail == null || this.videoBinding.blurToggle == null) {
            return;
        }
        GlideUtil.withRequestManager(this.videoBinding.blurredThumbnail.getContext(), requestManager -> loadThumbnail(inboxMessage, requestManager));
        // The stored state is applied before the toggle is wired, so a recycled row shows this
        // message's blur state rather than the previous one's.
        showBlurred(inboxMessage.isBlurred);
        this.videoBinding.blurToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InboxLeftTypeVideoViewHolder.this.onBlurToggleClick(inboxMessage, view);
            }
        });
    }

    private void loadThumbnail(InboxMessage inboxMessage, RequestManager requestManager) {
        // Requires attachedVideo; the thumbnail is center-cropped, shows a primary-color
        // placeholder while loading and is blurred with 40, where the avatar blur in the base
        // holder uses 100.
        requestManager.load(inboxMessage.attachedVideo.thumbnailUrl).centerCrop().placeholder(new ColorDrawable(ContextCompat.getColor((Context) this.activityReference.get(), R.color.tw_primaryColor))).transform(new BlurTransformation(TwineApplication.instance, 40)).into(this.videoBinding.blurredThumbnail);
    }
}
