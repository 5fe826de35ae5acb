/*
 * Binds an incoming photo message that can be blurred. After the base bind and the report button,
 * a blurred copy of the photo is loaded into an overlay. The overlay is shown or hidden from the
 * isBlurred flag stored on the message, and a toggle flips that flag and the overlay together.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;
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
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypePhotoViewHolder;
import com.mingle.twine.views.binding.InboxTypePhotoBinding;

import java.util.ArrayList;

public class InboxLeftTypePhotoViewHolder extends InboxTypePhotoViewHolder {

    public InboxLeftTypePhotoViewHolder(InboxTypePhotoBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, true);
    }

    private void onReportClick(View view) {
        clickListener.onItemSelected(getBindingAdapterPosition());
    }

    private void loadBlurredPhoto(final InboxMessage message, RequestManager requestManager) {
        // Loads the attached photo through BlurTransformation, with 40 as its setting, into the
        // overlay, showing a primary-color placeholder meanwhile. attachedPhoto must be non-null
        // here.
        requestManager.load(message.attachedPhoto.photoUrl)
                .placeholder(new ColorDrawable((ContextCompat.getColor(activityRef.get(), R.color.tw_primaryColor))))
                .transform(new BlurTransformation(TwineApplication.instance, 40))
                .into(photoBinding.blurredPhoto);
    }

    private void onBlurToggleClick(final InboxMessage message, View view) {
        // Flips the flag on the message object itself, so the choice survives scrolling and
        // rebinding. For example, a blurred photo becomes clear and its overlay hides.
        boolean isBlurredMode = message.isBlurred;
        message.isBlurred = !isBlurredMode;
        setBlurred(!isBlurredMode);
    }

    private void setBlurred(boolean isBlurred) {
        // Does nothing unless the layout has both the overlay and the toggle. Blurred means the
        // overlay is visible and the toggle shows the blur-on icon.
        if (photoBinding.blurredPhoto != null && photoBinding.blurToggle != null) {
            if (isBlurred) {
                photoBinding.blurredPhoto.setVisibility(View.VISIBLE);
                photoBinding.blurToggle.setImageResource(R.drawable.ic_tw_blur_on);
            } else {
                photoBinding.blurredPhoto.setVisibility(View.GONE);
                photoBinding.blurToggle.setImageResource(R.drawable.ic_tw_blur_off);
            }
        }
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType,
                     boolean isLastInGroup, ArrayList selectedIds,
                     boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // Same report state as the other incoming holders: primary-colored reported icon or gray
        // plain icon, with taps sent to the item click listener.
        if (photoBinding.reportButton != null) {
            boolean isReported = message.isReported;
            photoBinding.reportButton.setImageResource(isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(photoBinding.reportButton, ColorStateList.valueOf(ContextCompat.getColor(activityRef.get(), isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            photoBinding.reportButton.setOnClickListener(this::onReportClick);
        }

        // Reloads the blurred copy on every bind, then applies the message's stored flag. The new
        // click listener captures this message and replaces the one from any earlier bind.
        if (photoBinding.blurredPhoto != null && photoBinding.blurToggle != null) {
            // load the blurred copy of the photo
            GlideUtil.withRequestManager(photoBinding.blurredPhoto.getContext(), requestManager -> loadBlurredPhoto(message, requestManager));
            setBlurred(message.isBlurred);
            photoBinding.blurToggle.setOnClickListener(v -> onBlurToggleClick(message, v));
        }

    }
}
