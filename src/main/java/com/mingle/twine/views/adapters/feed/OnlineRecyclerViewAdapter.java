/*
 * Drives a RecyclerView grid of FeedUser rows and native-ad rows for an online feed, with no
 * header and no blurring. Callers pass a new list to submitItems(List), which replaces the items,
 * calls insertNativeAds and then publishes through the no-argument submitItems. RecyclerView then
 * calls onCreateViewHolder and onBindViewHolder per row, both keyed on the integer view types 1
 * photo, 2 video, 3 loading and 5 ad, so the two switches must agree on which holder class each
 * type gets.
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
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.NativeAdWrapper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.views.adapters.viewholder.EmptyViewHolder;
import com.mingle.twine.views.adapters.viewholder.LoadingViewHolder;
import com.mingle.twine.views.adapters.viewholder.NativeAdGridViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.FeedPhotoViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.FeedVideoViewHolder;
import com.mingle.twine.views.binding.feed.FeedPhotoBinding;
import com.mingle.twine.views.binding.feed.FeedVideoBinding;

import java.util.List;

public class OnlineRecyclerViewAdapter extends BaseFeedsRecyclerViewAdapter {

    public OnlineRecyclerViewAdapter(Context context, int type, @NonNull String feedTag, OnFeedInteractionListener feedListener) {
        super(context, type, feedTag, feedListener, new FeedDiffCallback());
    }

    /**
     * Overloads the no-argument submitItems it calls. Ads are inserted into the new list before
     * publishing, so the published list already contains them.
     */
    public void submitItems(List<FeedUser> feedUserList) {
        setItems(feedUserList);
        insertNativeAds();
        submitItems();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NativeAdWrapper nativeAdWrapper = getItem(position);
        final int type = getItemViewType(position);

        // view types: 1 photo, 2 video, 5 native ad
        if (type == 1 || type == 2) {
            // Photo and video rows always bind with blur off; a null FeedUser skips binding for
            // that position.
            FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();

            if (feedUser != null) {
                if (type == 1) {
                    ((FeedPhotoViewHolder) holder).bind(feedUser, false);
                } else {
                    ((FeedVideoViewHolder) holder).bind(feedUser, false);
                }
            }
        } else if (type == 5) {
            // The ad object is read straight from the wrapper; the holder cast relies on
            // onCreateViewHolder having built a NativeAdGridViewHolder for type 5.
            NativeAd nativeAd = nativeAdWrapper.nativeAd;
            ((NativeAdGridViewHolder) holder).bindAd(nativeAd);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // view types: 1 photo, 2 video, 5 native ad, 3 loading
        if (viewType == 1) {
            FeedPhotoBinding photoBinding = new FeedPhotoBinding(inflater, parent, R.layout.view_feed_online_photo);
            return new FeedPhotoViewHolder(photoBinding, getMListener());
        } else if (viewType == 2) {
            // Test mode selects the video layout; otherwise the no-video layout is used with the
            // same binding class and holder.
            if (TwineSessionManager.getInstance().isTestMode()) {
                FeedVideoBinding videoBinding = new FeedVideoBinding(inflater, parent, R.layout.view_feed_online_video);
                return new FeedVideoViewHolder(videoBinding, getMListener());
            } else {
                FeedVideoBinding videoBinding = new FeedVideoBinding(inflater, parent, R.layout.view_feed_online_no_video);
                return new FeedVideoViewHolder(videoBinding, getMListener());
            }
        } else if (viewType == 5) {
            // Ad rows share the grid ad layout and tracking screen with the other feed adapters.
            LayoutNativeAdGridBinding adBinding = DataBindingUtil.inflate(inflater, R.layout.layout_native_ad_grid, parent, false);
            return new NativeAdGridViewHolder(adBinding, getNativeAdTrackingScreen());
        } else if (viewType == 3) {
            // Loading rows carry no data, so onBindViewHolder has no branch for type 3.
            View view = inflater.inflate(R.layout.view_feed_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        // else it is a empty view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_item, parent, false);
        // Any other view type gets an empty placeholder row.
        return new EmptyViewHolder(v);
    }
}
