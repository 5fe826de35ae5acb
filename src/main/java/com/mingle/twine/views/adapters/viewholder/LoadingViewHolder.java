/*
 * Loading row holder that finds the Lottie view loadingAnimDot inside the item view and starts its
 * animation as soon as the holder is created.
 */
package com.mingle.twine.views.adapters.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.mingle.DutchCupid.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    LottieAnimationView animationView;

    public LoadingViewHolder(@NonNull View itemView) {
        super(itemView);
        animationView = itemView.findViewById(R.id.loadingAnimDot);
        animationView.playAnimation();
    }
}
