package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mingle.DutchCupid.R;

/**
 * Feed card for the user's primary video: the poster image, the photo view it hides, and the
 * player view, which is null in the no-video layouts.
 */
public class FeedVideoBinding extends FeedBinding {
    public final PlayerView playerView;
    public final ImageView imgPoster;
    public final View photoView;

    public FeedVideoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        playerView = root.findViewById(R.id.player_view);
        imgPoster = root.findViewById(R.id.img_poster);
        photoView = root.findViewById(R.id.photo_view);
    }
}
