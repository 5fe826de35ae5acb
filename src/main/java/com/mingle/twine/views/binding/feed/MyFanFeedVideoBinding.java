package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;

/**
 * Fan video card: the video card plus the badge telling how the fan liked the user.
 */
public class MyFanFeedVideoBinding extends FeedVideoBinding {
    public final ImageView imgLikeSource;

    public MyFanFeedVideoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        imgLikeSource = root.findViewById(R.id.img_like_source);
    }
}
