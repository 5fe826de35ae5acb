/*
 * Adds the primary photo view to the feed card chain, found by id in the root that BaseFeedBinding
 * inflated once FeedBinding has bound its buttons.
 */
package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;

/**
 * Feed card showing the user's primary photo.
 */
public class FeedPhotoBinding extends FeedBinding {
    public final ImageView imgPhoto;

    public FeedPhotoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        imgPhoto = root.findViewById(R.id.img_photo);
    }
}
