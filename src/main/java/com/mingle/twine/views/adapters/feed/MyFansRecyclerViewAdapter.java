/*
 * Drives a RecyclerView grid of FeedUser rows and native-ad rows, each wrapped in NativeAdWrapper,
 * with an optional header row for a fans feed. updateFeed replaces the list, calls
 * insertNativeAds, then adds or removes a header at index 0 using the two flags stored by
 * updateHeaderState, and submits the result. onBindViewHolder reads blurEnabled again, so flag
 * changes also affect rows bound afterwards. updateUserStatus edits one FeedUser in place and
 * resubmits so that row rebinds with its new unlocked state.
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
import com.mingle.twine.views.adapters.viewholder.feed.MyFanFeedPhotoViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.MyFanFeedVideoViewHolder;
import com.mingle.twine.views.binding.feed.MyFanFeedPhotoBinding;
import com.mingle.twine.views.binding.feed.MyFanFeedVideoBinding;

import java.util.List;

public class MyFansRecyclerViewAdapter extends BaseFeedsRecyclerViewAdapter {
    /**
     * Copied from hasMale in updateHeaderState; when true, locked users are bound blurred whether
     * or not the header is shown.
     */
    private boolean blurEnabled;
    /**
     * Copied from hasPremium; the header row exists only while this and blurEnabled are both true.
     */
    private boolean headerAllowed;

    public MyFansRecyclerViewAdapter(Context context, int type, @NonNull String feedTag, OnFeedInteractionListener feedListener) {
        super(context, type, feedTag, feedListener, new FeedDiffCallback());
    }

    /**
     * Puts a placeholder FeedUser with isHeader set at index 0; the hasHeader guard stops repeated
     * calls from stacking a second header, and the change is submitted at once.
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
     * Looks only at index 0, so a header anywhere else is not found. Returns false for a null or
     * empty list, a null first wrapper, or one whose hasItemContent is false; otherwise the first
     * content is cast to FeedUser.
     */
    private boolean hasHeader() {
        if (!TwineUtils.isNullOrEmpty(getItems())) {
            NativeAdWrapper nativeAdWrapper = getItems().get(0);
            if (nativeAdWrapper != null && nativeAdWrapper.hasItemContent()) {
                //noinspection unchecked
                FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();
                return feedUser.isHeader;
            }
        }

        return false;
    }

    /**
     * Drops index 0 only when it is the header; a list without one is left untouched and nothing
     * is submitted.
     */
    private void removeHeader() {
        if (hasHeader()) {
            getItems().remove(0);
            submitItems();
        }
    }

    /**
     * Flags are stored before the header changes so updateFeed and later binds see the same
     * values. Example: (true, false) removes the header but leaves blurEnabled true, so locked
     * users still bind blurred.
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

    public void updateUserStatus(int userId) {
        // Stops at the first user whose id matches and submits once; with no match nothing changes
        // or is submitted. Every wrapper is dereferenced, so the list must hold no null entries.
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
     * The header rule runs after insertNativeAds, so the header lands at index 0 of the list that
     * is finally submitted, and hasHeader is checked against the newly set items.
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
            // Only photo and video rows carry a FeedUser; loading, header and other rows bind
            // nothing here.
            FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();
            if (feedUser != null) {
                // Example: blurEnabled true and a user not yet unlocked gives isBlur true; after
                // updateUserStatus unlocks that user, the next bind gives false.
                boolean isBlur = false;
                if (blurEnabled) {
                    isBlur = !feedUser.isUnlocked();
                }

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
            MyFanFeedPhotoBinding photoBinding = new MyFanFeedPhotoBinding(inflater, parent, R.layout.view_feed_my_fan_photo);
            return new MyFanFeedPhotoViewHolder(photoBinding, getMListener());
        } else if (viewType == 2) {
            // Both branches use the same binding and holder and differ only in layout: test mode
            // gets the video layout, otherwise the no-video layout.
            if (TwineSessionManager.getInstance().isTestMode()) {
                MyFanFeedVideoBinding videoBinding = new MyFanFeedVideoBinding(inflater, parent, R.layout.view_feed_my_fan_video);
                return new MyFanFeedVideoViewHolder(videoBinding, getMListener());
            } else {
                MyFanFeedVideoBinding videoBinding = new MyFanFeedVideoBinding(inflater, parent, R.layout.view_feed_my_fan_no_video);
                return new MyFanFeedVideoViewHolder(videoBinding, getMListener());
            }
        } else if (viewType == 5) {
            LayoutNativeAdGridBinding adBinding = DataBindingUtil.inflate(inflater, R.layout.layout_native_ad_grid, parent, false);
            return new NativeAdGridViewHolder(adBinding, getNativeAdTrackingScreen());
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.view_feed_loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == 4) {
            return new FeedHeaderViewHolder((ViewFeedHeaderBinding) DataBindingUtil.inflate(inflater, R.layout.view_feed_header, parent, false));
        }

        // else it is a empty view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_item, parent, false);
        // Any view type not matched above falls back to an empty row.
        return new EmptyViewHolder(v);
    }
}
