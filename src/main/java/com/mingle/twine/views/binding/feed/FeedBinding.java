package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.mingle.DutchCupid.R;

/**
 * Feed card with like, say-hi and message buttons. The said-hi view and the loading animation are
 * null in layouts that lack them.
 */
public class FeedBinding extends BaseFeedBinding {
    public final ImageView imgLike;
    public final ImageView imgSayHi;
    public final ImageView imgMessage;
    public final View saidHiView;
    public final LottieAnimationView loadingAnimation;

    public FeedBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        imgLike = root.findViewById(R.id.imgLike);
        imgSayHi = root.findViewById(R.id.imgSayHi);
        imgMessage = root.findViewById(R.id.imgMessage);
        saidHiView = root.findViewById(R.id.said_hi_view);
        loadingAnimation = root.findViewById(R.id.loading_animation);
    }
}
