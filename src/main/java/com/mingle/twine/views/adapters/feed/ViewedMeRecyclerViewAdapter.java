/*
 * Drives a RecyclerView grid of FeedUser and native-ad rows with an optional header row and
 * per-user blurring. updateHeaderState stores two flags and adds or removes a header at index 0.
 * updateFeed rebuilds the list, calls insertNativeAds, reapplies the header rule from the stored
 * flags and submits. onBindViewHolder reads blurEnabled again for every photo or video row, and
 * updateUserStatus unlocks one user in place so its next bind is clear.
 */
package com.mingle.twine.views.adapters.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.NativeAd;
import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.LayoutNativeAdGridBinding;
import com.mingle.twine.databinding.ViewFeedHeaderBinding;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.NativeAdWrapper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.views.adapters.viewholder.EmptyViewHolder;
import com.mingle.twine.views.adapters.viewholder.LoadingViewHolder;
import com.mingle.twine.views.adapters.viewholder.NativeAdGridViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.FeedHeaderViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.FeedPhotoViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.FeedVideoViewHolder;
import com.mingle.twine.views.binding.feed.FeedPhotoBinding;
import com.mingle.twine.views.binding.feed.FeedVideoBinding;

import java.util.List;

public class ViewedMeRecyclerViewAdapter extends BaseFeedsRecyclerViewAdapter {
    /**
     * Set from hasMale; read both for the header rule and for blurring in onBindViewHolder.
     */
    private boolean blurEnabled;
    /**
     * Set from hasPremium; it only affects whether the header row is kept.
     */
    private boolean headerAllowed;

    public ViewedMeRecyclerViewAdapter(Context context, int type, @NonNull String feedTag, OnFeedInteractionListener feedListener) {
        super(context, type, feedTag, feedListener, new FeedDiffCallback());
    }

    /**
     * Inserts a placeholder FeedUser flagged isHeader at index 0 unless one is already there, then
     * publishes the change.
     */
    private void addHeader() {
        if (!hasHeader()) {
            FeedUser feedUser = new FeedUser();
            // For header
            feedUser.isHeader = true;
            getItems().add(0, new NativeAdWrapper(feedUser));
            submitItems();
        }
    }

    /**
     * Only index 0 is checked; a null or empty list, a null wrapper or null content means no
     * header. Any non-null content at index 0 is cast to FeedUser, so it must be one.
     */
    private boolean hasHeader() {
        if (!TwineUtils.isNullOrEmpty(getItems())) {
            NativeAdWrapper nativeAdWrapper = getItems().get(0);
            if (nativeAdWrapper != null && nativeAdWrapper.getItemContent() != null) {
                //noinspection unchecked
                FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();
                return feedUser.isHeader;
            }
        }

        return false;
    }

    /**
     * Removes index 0 only when hasHeader confirms it is the header, then publishes; otherwise it
     * does nothing.
     */
    private void removeHeader() {
        if (hasHeader()) {
            getItems().remove(0);
            submitItems();
        }
    }

    /**
     * Example: (true, true) adds the header; (false, true) removes it and turns blurring off for
     * rows bound afterwards.
     */
    public void updateHeaderState(boolean hasMale, boolean hasPremium) {
        blurEnabled = hasMale;
        headerAllowed = hasPremium;

        if (blurEnabled && headerAllowed) {
            addHeader();
        } else {
            removeHeader();
        }
    }

    /**
     * Marks the first user with this id as unlocked and stops, so later duplicates are left
     * unchanged.
     */
    public void updateUserStatus(int userId) {
        // Scans in list order, calling hasItemContent on every wrapper, so no entry may be null;
        // if no id matches, nothing is submitted.
        for (int position = 0; position < getItems().size(); position++) {
            NativeAdWrapper nativeAdWrapper = getItems().get(position);
            if (nativeAdWrapper.hasItemContent()) {
                //noinspection unchecked
                FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();
                if (feedUser != null && feedUser.id == userId) {
                    feedUser.setUnlocked(true);
                    submitItems();
                    break;
                }
            }
        }
    }

    /**
     * The header rule is applied after insertNativeAds so the header ends up at index 0 of the
     * list that is finally submitted.
     */
    public void updateFeed(List<FeedUser> feedUserList) {
        setItems(feedUserList);
        insertNativeAds();

        if (blurEnabled && headerAllowed) {
            addHeader();
        } else {
            removeHeader();
        }

        submitItems();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NativeAdWrapper nativeAdWrapper = getItem(position);
        final int type = getItemViewType(position);

        // view types: 1 photo, 2 video, 5 native ad
        if (type == 1 || type == 2) {
            // Only photo and video rows carry a FeedUser to bind; header, loading and empty rows
            // bind nothing here.
            FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();
            if (feedUser != null) {
                boolean isBlur = false;
                if (blurEnabled) {
                    // With blur on, only unlocked users are shown clear; with it off, nobody is
                    // blurred.
                    isBlur = !feedUser.isUnlocked();
                }

                // The holder cast must match the class onCreateViewHolder built for the same type.
                if (type == 1) {
                    ((FeedPhotoViewHolder) holder).bind(feedUser, isBlur);
                } else {
                    ((FeedVideoViewHolder) holder).bind(feedUser, isBlur);
                }
            }
        } else if (type == 5) {
            NativeAd nativeAd = nativeAdWrapper.nativeAd;
            ((NativeAdGridViewHolder) holder).bindAd(nativeAd);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // view types: 1 photo, 2 video, 5 native ad, 3 loading, 4 header
        if (viewType == 1) {
            FeedPhotoBinding photoBinding = new FeedPhotoBinding(inflater, parent, R.layout.view_feed_photo);
            return new FeedPhotoViewHolder(photoBinding, getMListener());
        } else if (viewType == 2) {
            // Same binding and holder either way; test mode only swaps in the video layout for the
            // no-video one.
            if (TwineSessionManager.getInstance().isTestMode()) {
                FeedVideoBinding videoBinding = new FeedVideoBinding(inflater, parent, R.layout.view_feed_video);
                return new FeedVideoViewHolder(videoBinding, getMListener());
            } else {
                FeedVideoBinding videoBinding = new FeedVideoBinding(inflater, parent, R.layout.view_feed_no_video);
                return new FeedVideoViewHolder(videoBinding, getMListener());
            }
        } else if (viewType == 5) {
            LayoutNativeAdGridBinding adBinding = DataBindingUtil.inflate(inflater, R.layout.layout_native_ad_grid, parent, false);
            return new NativeAdGridViewHolder(adBinding, getNativeAdTrackingScreen());
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.view_feed_loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == 4) {
            // The header row is built from its own layout and is never bound in onBindViewHolder.
            return new FeedHeaderViewHolder((ViewFeedHeaderBinding) DataBindingUtil.inflate(inflater, R.layout.view_feed_header, parent, false));
        }

        // else it is a empty view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_item, parent, false);
        // Fallback for any view type not handled above.
        return new EmptyViewHolder(v);
    }
}
