package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mingle.DutchCupid.R;

/**
 * Video card of a user I liked: thumbnail, video icon, and the player view, which is null in the
 * no-video layout.
 */
public class PeopleILikedFeedVideoBinding extends PeopleILikedFeedBinding {
    public final PlayerView playerView;
    public final ImageView ivThumbnail;
    public final View ivVideoIcon;

    public PeopleILikedFeedVideoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        playerView = root.findViewById(R.id.player_view);
        ivThumbnail = root.findViewById(R.id.iv_thumbnail);
        ivVideoIcon = root.findViewById(R.id.iv_video_icon);
    }
}
