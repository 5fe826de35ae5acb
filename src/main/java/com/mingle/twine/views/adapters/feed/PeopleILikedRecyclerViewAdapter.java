/*
 * Drives a RecyclerView grid of FeedUser rows and native ads in which each photo or video row is
 * bound through bindRemindState, with no blur flag. submitItems(List) replaces the items, calls
 * insertNativeAds and publishes via the no-argument submitItems. onCreateViewHolder picks a holder
 * and layout per view type, and onBindViewHolder later casts the holder back to that same class,
 * so the two switches must stay in step.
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
import com.mingle.twine.views.adapters.viewholder.feed.PeopleILikedPhotoViewHolder;
import com.mingle.twine.views.adapters.viewholder.feed.PeopleILikedVideoViewHolder;
import com.mingle.twine.views.binding.feed.PeopleILikedFeedPhotoBinding;
import com.mingle.twine.views.binding.feed.PeopleILikedFeedVideoBinding;

import java.util.List;

public class PeopleILikedRecyclerViewAdapter extends BaseFeedsRecyclerViewAdapter {

    public PeopleILikedRecyclerViewAdapter(Context context, int type, @NonNull String feedTag, OnFeedInteractionListener feedListener) {
        super(context, type, feedTag, feedListener, new FeedDiffCallback());
    }

    /**
     * The list holds only FeedUser objects; ad rows come from insertNativeAds, which runs before
     * the single publish at the end.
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
            // The holder cast below must match the class onCreateViewHolder built for this type,
            // or a ClassCastException is thrown; a null FeedUser skips binding.
            FeedUser feedUser = (FeedUser) nativeAdWrapper.getItemContent();

            if (feedUser != null) {
                // The holder receives the FeedUser through bindRemindState; no blur value is
                // passed in this feed.
                if (type == 1) {
                    ((PeopleILikedPhotoViewHolder) holder).bindRemindState(feedUser);
                } else {
                    ((PeopleILikedVideoViewHolder) holder).bindRemindState(feedUser);
                }
            }
        } else if (type == 5) {
            // Ad rows pass the wrapper's nativeAd field directly to the grid ad holder.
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
            PeopleILikedFeedPhotoBinding photoBinding = new PeopleILikedFeedPhotoBinding(inflater, parent, R.layout.view_feed_people_i_liked_photo);
            return new PeopleILikedPhotoViewHolder(photoBinding, getMListener());
        } else if (viewType == 2) {
            // Test mode picks the video layout, otherwise the no-video layout; both go into the
            // same binding and holder classes.
            if (TwineSessionManager.getInstance().isTestMode()) {
                PeopleILikedFeedVideoBinding videoBinding = new PeopleILikedFeedVideoBinding(inflater, parent, R.layout.view_feed_people_i_liked_video);
                return new PeopleILikedVideoViewHolder(videoBinding, getMListener());
            } else {
                PeopleILikedFeedVideoBinding videoBinding = new PeopleILikedFeedVideoBinding(inflater, parent, R.layout.view_feed_people_i_liked_no_video);
                return new PeopleILikedVideoViewHolder(videoBinding, getMListener());
            }
        } else if (viewType == 5) {
            // Ad rows share the grid ad layout and getNativeAdTrackingScreen() with the other feed adapters.
            LayoutNativeAdGridBinding adBinding = DataBindingUtil.inflate(inflater, R.layout.layout_native_ad_grid, parent, false);
            return new NativeAdGridViewHolder(adBinding, getNativeAdTrackingScreen());
        } else if (viewType == 3) {
            // Loading rows carry no data and have no bind branch.
            View view = inflater.inflate(R.layout.view_feed_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        // else it is a empty view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_item, parent, false);
        // Any view type not listed above, including 4, gets an empty row, since this feed builds
        // no header holder.
        return new EmptyViewHolder(v);
    }
}
