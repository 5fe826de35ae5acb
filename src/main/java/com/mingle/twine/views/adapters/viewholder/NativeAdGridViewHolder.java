/*
 * Fills a grid cell with a native ad from the Appodeal SDK. Each ad text is copied into its view,
 * and that view is handed to the ad layout under its role: title, description, rating, call to
 * action, icon or attribution. Only after every role is set is the ad registered on the layout.
 */
package com.mingle.twine.views.adapters.viewholder;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.nativead.Position;
import com.mingle.twine.databinding.LayoutNativeAdGridBinding;

public class NativeAdGridViewHolder extends RecyclerView.ViewHolder {
    private final String placementId;
    public LayoutNativeAdGridBinding binding;

    public NativeAdGridViewHolder(LayoutNativeAdGridBinding binding, String placementId) {
        super(binding.getRoot());
        this.binding = binding;
        this.placementId = placementId;
    }

    /**
     * A null ad changes nothing, so the layout keeps whatever visibility and content it already
     * had.
     */
    public void bindAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            binding.nativeAdLayout.setVisibility(View.VISIBLE);

            TextView adTitle = binding.nativeAdTitle;
            adTitle.setText(nativeAd.getTitle());
            binding.nativeAdLayout.setTitleView(adTitle);

            TextView adDescription = binding.nativeAdDescription;
            adDescription.setText(nativeAd.getDescription());
            binding.nativeAdLayout.setDescriptionView(adDescription);

            RatingBar adRating = binding.nativeAdRatingBar;
            // A zero rating is shown as 4.5 instead of being hidden, and any other rating is shown
            // as it is. Both branches use a 0.1 step, so a value such as 3.7 draws exactly rather
            // than being rounded to a coarser step.
            if (nativeAd.getRating() == 0) {
                adRating.setVisibility(View.VISIBLE);
                adRating.setRating(4.5f);
                adRating.setStepSize(0.1f);
            } else {
                adRating.setVisibility(View.VISIBLE);
                adRating.setRating(nativeAd.getRating());
                adRating.setStepSize(0.1f);
            }
            binding.nativeAdLayout.setRatingView(adRating);

            TextView callToAction = binding.nativeAdCallToAction;
            callToAction.setText(nativeAd.getCallToAction());
            binding.nativeAdLayout.setCallToActionView(callToAction);

            binding.nativeAdLayout.setIconView(binding.nativeAdIcon);

            binding.nativeAdLayout.setAdAttributionView(binding.nativeAdSponsoredLabel);

            binding.nativeAdLayout.setAdChoicesPosition(Position.END_BOTTOM);
            // Registration comes last, after every role view is set, so the layout registers the
            // ad with all of them in place.
            binding.nativeAdLayout.registerView(nativeAd);

        }
    }
}
