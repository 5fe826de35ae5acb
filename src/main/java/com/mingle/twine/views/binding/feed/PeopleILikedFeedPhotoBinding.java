/*
 * Adds the photo view to the liked-user card chain, found by id in the root that BaseFeedBinding
 * inflated after the remind views are bound.
 */
package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;

/**
 * Photo card of a user I liked.
 */
public class PeopleILikedFeedPhotoBinding extends PeopleILikedFeedBinding {
    public final ImageView ivPhoto;

    public PeopleILikedFeedPhotoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        ivPhoto = root.findViewById(R.id.iv_photo);
    }
}
