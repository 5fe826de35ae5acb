/*
 * Inflates a feed card layout and finds the card views every card shares by id. Subclasses run
 * this first, then look up their own views in the same root.
 */
package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Common views of a feed card: name, location, verified badge and the test-mode score label.
 */
public class BaseFeedBinding {
    public final View root;
    public final TextView tvScore;
    public final TextView tvName;
    public final TextView tvLocation;
    public final ImageView imgVerified;

    public BaseFeedBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        // With attachToRoot false, the parent only supplies layout params. Attaching the view is
        // left to the list or the caller.
        root = inflater.inflate(layoutId, parent, false);
        tvScore = root.findViewById(R.id.tv_score);
        tvName = root.findViewById(R.id.tv_name);
        tvLocation = root.findViewById(R.id.tv_location);
        imgVerified = root.findViewById(R.id.img_verified);
    }
}
