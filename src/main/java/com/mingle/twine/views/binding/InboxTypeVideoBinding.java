/*
 * Adds the video views to the base row views, looking each up by id in the root the base
 * constructor inflated. Any id missing from the chosen layout leaves its field null.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.mingle.DutchCupid.R;

/**
 * Video message row: its container, the video container and thumbnail, and on incoming rows the
 * blurred thumbnail, blur toggle and flag button.
 */
public class InboxTypeVideoBinding extends InboxMessageBaseBinding {
    public final View container;
    public final View videoContainer;
    public final ImageView thumbnailImage;
    public final ImageView blurredThumbnail;
    public final ImageView blurToggle;
    /**
     * The view with this id must be a FloatingActionButton or a subclass of it. Any other view
     * type makes the cast fail with a ClassCastException when the binding is built.
     */
    public final FloatingActionButton flagButton;

    public InboxTypeVideoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        container = root.findViewById(R.id.container);
        videoContainer = root.findViewById(R.id.video_container);
        thumbnailImage = root.findViewById(R.id.thumbnail_image);
        blurredThumbnail = root.findViewById(R.id.blurred_thumbnail);
        blurToggle = root.findViewById(R.id.blur_toggle);
        flagButton = root.findViewById(R.id.flag_button);
    }
}
