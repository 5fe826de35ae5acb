/*
 * Renders a video message: bind runs the shared base binding, then showVideo makes the bubble
 * transparent and either hides the preview when there is no video source or fills the thumbnail.
 * The thumbnail is generated from a local file that still exists or loaded through Glide from the
 * attachment's thumbnail URL. Tapping it hides the keyboard, asks the hosting BaseTwineActivity to
 * run an interstitial and, once that closes, opens MediaViewerActivity with the local path or the
 * remote video URL. The holder keeps its own weak reference to the activity for these steps,
 * alongside the activity passed to the base constructor.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.mymedia.MediaViewerActivity;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.InboxRightTypeVideoViewHolder;
import com.mingle.twine.views.binding.InboxTypeVideoBinding;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InboxTypeVideoViewHolder extends InboxMessageBaseViewHolder {
    /**
     * Weak, so this holder does not keep the activity reachable; each use reads it again with
     * get().
     */
    protected final WeakReference activityReference;
    protected final InboxTypeVideoBinding videoBinding;

    public InboxTypeVideoViewHolder(InboxTypeVideoBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity, boolean isLeft) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, isLeft);
        this.activityReference = new WeakReference<>(activity);
        videoBinding = binding;
    }

    private void showVideo(View previewContainer, ImageView thumbnailImage, InboxMessage message) {
        View container = videoBinding.container;
        if (container != null) {
            container.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.tw_transparent_color));
        }
        // Hidden when there is no attachment or when both the local path and the remote URL are
        // empty; nothing else on the holder is changed on this path.
        if (message.attachedVideo == null || (TextUtils.isEmpty(message.videoPath) && TextUtils.isEmpty(message.attachedVideo.videoUrl))) {
            previewContainer.setVisibility(View.GONE);
            return;
        }
        previewContainer.setVisibility(View.VISIBLE);
        // A local video that still exists gets its thumbnail from the file itself
        if (message.isLocal && !TextUtils.isEmpty(message.videoPath) && new File(message.videoPath).exists()) {
            // The thumbnail is decoded synchronously from the file on the calling thread rather
            // than through Glide.
            thumbnailImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(message.videoPath, 1));
        } else {
            GlideUtil.withRequestManager(thumbnailImage.getContext(), requestManager -> loadThumbnail(message, thumbnailImage, requestManager));
        }
        // Both listeners capture this bind's message, replacing any set by a previous bind.
        thumbnailImage.setOnClickListener(view -> openVideo(message, view));
        thumbnailImage.setOnLongClickListener(view -> onVideoLongClick(view));
    }

    private void loadThumbnail(InboxMessage message, ImageView thumbnailImage, RequestManager requestManager) {
        requestManager.load(message.attachedVideo.thumbnailUrl)
                .placeholder(new ColorDrawable(ContextCompat.getColor((Context) activityReference.get(), R.color.tw_primaryColor)))
                .into(thumbnailImage);
    }

    private void openVideo(InboxMessage message, View view) {
        hideKeyboard();
        Activity activity = (Activity) activityReference.get();
        if (activity instanceof BaseTwineActivity) {
            BaseTwineActivity baseActivity = (BaseTwineActivity) activity;
            baseActivity.runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    // The source is chosen when the interstitial closes, not at bind time, so a
                    // local file deleted in between falls back to the remote video URL.
                    String videoPath = message.isLocal && !TextUtils.isEmpty(message.videoPath) && new File(message.videoPath).exists() ? message.videoPath : message.attachedVideo.videoUrl;
                    Intent intent = new Intent(activity, MediaViewerActivity.class);
                    intent.putExtra("video_uri", videoPath);
                    intent.putExtra("reviewer_type", "type_video");
                    activity.startActivity(intent);
                }
            });
        }
    }

    private boolean onVideoLongClick(View view) {
        // Only the right-side video subclass forwards to the listener, with the current adapter
        // position; true is returned either way, so the long press is always consumed.
        if (this.longClickListener != null && (this instanceof InboxRightTypeVideoViewHolder)) {
            boolean allowCopy = isTextType(getItemViewType());
            boolean isMine = !InboxMessageBaseViewHolder.isIncomingType(getItemViewType());
            this.longClickListener.onItemLongClick(view, getBindingAdapterPosition(), allowCopy, isMine);
        }
        return true;
    }

    private void hideKeyboard() {
        // Each condition guards the next: a cleared reference, a finishing activity or no focused
        // view skips hiding the keyboard.
        if (activityReference != null && activityReference.get() != null && !((Activity) activityReference.get()).isFinishing() && ((Activity) activityReference.get()).getCurrentFocus() != null) {
            KeyboardUtil.hideKeyboard((Activity) activityReference.get());
        }
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList<Long> selectedIds, boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // A null message stops after the base binding, so showVideo is only called with a message.
        if (message == null) {
            return;
        }
        showVideo(videoBinding.videoContainer, videoBinding.thumbnailImage, message);
    }
}
