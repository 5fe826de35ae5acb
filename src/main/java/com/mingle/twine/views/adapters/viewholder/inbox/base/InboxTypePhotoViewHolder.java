/*
 * Renders a photo message: bind makes the bubble background transparent, then showPhoto decides
 * whether the image view is shown, picks a source and loads it with Glide. The source is a
 * still-existing local file for local messages, otherwise the attached photo's URL. The click
 * handler captures that same source, asks the hosting BaseTwineActivity to run an interstitial
 * and, once it reports closed, opens MediaViewerActivity with the source plus the image's screen
 * position and size. Long clicks are forwarded to the adapter's listener only from the right-side
 * photo subclass.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.mymedia.MediaViewerActivity;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypePhotoViewHolder;
import com.mingle.twine.views.binding.InboxTypePhotoBinding;

import java.io.File;
import java.util.ArrayList;

public class InboxTypePhotoViewHolder extends InboxMessageBaseViewHolder {
    protected final InboxTypePhotoBinding photoBinding;

    public InboxTypePhotoViewHolder(InboxTypePhotoBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity, boolean isLeft) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, isLeft);
        photoBinding = binding;
    }

    private void showPhoto(InboxMessage message) {
        // The image is hidden when there is no attached photo, when the message type is "sticker",
        // or when both the remote URL and the local path are empty; one non-empty source is enough
        // to show it.
        if (message.attachedPhoto == null || "sticker".equals(message.messageType) || (TextUtils.isEmpty(message.attachedPhoto.photoUrl) && TextUtils.isEmpty(message.photoPath))) {
            photoBinding.photoImage.setVisibility(View.GONE);
        } else {
            photoBinding.photoImage.setVisibility(View.VISIBLE);
            String loadUrl = message.attachedPhoto.photoUrl;
            // Prefer the local file while it still exists
            if (message.isLocal && !TextUtils.isEmpty(message.photoPath) && new File(message.photoPath).exists()) {
                loadUrl = "file://" + message.photoPath;
            }
            // Copied into an effectively final local so the three lambdas below can capture the
            // chosen source.
            final String imageUrl = loadUrl;
            GlideUtil.withRequestManager(photoBinding.photoImage.getContext(), requestManager -> loadPhoto(imageUrl, requestManager));
            // Listeners are set on every bind, replacing the ones attached for the message this
            // holder showed before.
            photoBinding.photoImage.setOnClickListener(view -> onPhotoClick(imageUrl, view));
            photoBinding.photoImage.setOnLongClickListener(view -> onPhotoLongClick(view));
        }
    }

    private void loadPhoto(String url, RequestManager requestManager) {
        requestManager.load(url)
                .placeholder(new ColorDrawable(ContextCompat.getColor((Context) activityRef.get(), R.color.tw_primaryColor)))
                .into(photoBinding.photoImage);
    }

    private void onPhotoClick(String url, View view) {
        // Nothing happens unless the referenced activity is a BaseTwineActivity; a cleared
        // reference gives null, which fails the instanceof test.
        Activity activity = (Activity) activityRef.get();
        if (activity instanceof BaseTwineActivity) {
            BaseTwineActivity baseActivity = (BaseTwineActivity) activity;
            baseActivity.runInterstitial(new AppodealInterstitialCallbacks() {
                // The viewer is started only from this callback, after the interstitial flow
                // reports it has closed.
                @Override
                public void notifyClosed() {
                    Intent intent = new Intent(activity, MediaViewerActivity.class);
                    intent.putExtra("reviewer_type", "type_photo");
                    intent.putExtra("arg_image_path", url);
                    // getLocationOnScreen fills index 0 with x and index 1 with y; these and the
                    // view's size, read when the callback runs, are passed as extras.
                    int[] screenLocation = new int[2];
                    photoBinding.photoImage.getLocationOnScreen(screenLocation);
                    intent.putExtra("left", screenLocation[0]);
                    intent.putExtra("top", screenLocation[1]);
                    intent.putExtra("height", photoBinding.photoImage.getHeight());
                    intent.putExtra("width", photoBinding.photoImage.getWidth());
                    activity.overridePendingTransition(0, 0);
                    activity.startActivity(intent);
                }
            });
        }
    }

    private boolean onPhotoLongClick(View view) {
        if (this.longClickListener != null) {
            // Only the right-side subclass forwards the event; every other holder still consumes
            // the long press because true is returned.
            if (this instanceof InboxRightTypePhotoViewHolder) {
                boolean allowCopy = isTextType(getItemViewType());
                boolean isMine = !InboxMessageBaseViewHolder.isIncomingType(getItemViewType());
                this.longClickListener.onItemLongClick(view, getBindingAdapterPosition(), allowCopy, isMine);
            }
        }
        return true;
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList selectedIds, boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        View container = photoBinding.container;
        if (container != null) {
            container.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.tw_transparent_color));
        }
        // The background is reset before this check, so even a null message clears it.
        if (message == null) {
            return;
        }
        showPhoto(message);
    }
}
