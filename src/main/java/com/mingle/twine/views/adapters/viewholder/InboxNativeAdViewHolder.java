/*
 * Fills an Appodeal native ad layout inside a RecyclerView row. bindNativeAd copies the ad's
 * title, rating and call-to-action text into the bound views and assigns each view to the native
 * ad container in its matching role. The ad is registered with the container only after every role
 * view has been assigned.
 */
package com.mingle.twine.views.adapters.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.nativead.Position;
import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ViewInboxNativeAdBinding;

import timber.log.Timber;

public class InboxNativeAdViewHolder extends RecyclerView.ViewHolder {

    public ViewInboxNativeAdBinding binding;

    public InboxNativeAdViewHolder(ViewInboxNativeAdBinding viewBinding, String cacheKey) {
        super(viewBinding.getRoot());
        binding = viewBinding;
    }

    /**
     * A null ad leaves the row untouched. Any failure while binding is only logged, so a partly
     * filled layout can stay visible.
     */
    public void bindNativeAd(@Nullable NativeAd nativeAd) {
        if (nativeAd != null) {
            try {
                Context context = itemView.getContext();
                binding.nativeAdView.setVisibility(View.VISIBLE);
                binding.tvTitle.setText(nativeAd.getTitle());
                binding.nativeAdView.setTitleView(binding.tvTitle);
                // The description slot shows a fixed sponsored label from resources, not text from
                // the ad.
                binding.tvDescription.setText(context.getString(R.string.native_ads_sponsored));
                binding.nativeAdView.setDescriptionView(binding.tvDescription);
                binding.ratingBar.setVisibility(View.VISIBLE);
                // A zero rating is shown as 4.5 stars; otherwise the ad's own rating is used, in
                // 0.1 steps.
                if (nativeAd.getRating() == 0) {
                    binding.ratingBar.setRating(4.5f);
                } else {
                    binding.ratingBar.setRating(nativeAd.getRating());
                }
                binding.ratingBar.setStepSize(0.1f);
                binding.nativeAdView.setRatingView(binding.ratingBar);
                binding.btnCallToAction.setText(nativeAd.getCallToAction());
                binding.nativeAdView.setCallToActionView(binding.btnCallToAction);

                binding.nativeAdView.setIconView(binding.iconView);
                binding.nativeAdView.setAdAttributionView(binding.tvAdAttribution);
                binding.nativeAdView.setAdChoicesPosition(Position.END_BOTTOM);
                binding.nativeAdView.registerView(nativeAd);
            } catch (Throwable th) {
                Timber.d(th);
            }
        }
    }
}
