package com.mingle.twine.views.binding.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mingle.DutchCupid.R;

/**
 * Card of a user I liked: the remind button with its icon and label, and the matched badge.
 */
public class PeopleILikedFeedBinding extends BaseFeedBinding {
    public final CardView btnRemind;
    public final TextView tvRemind;
    public final ImageView ivRemind;
    public final View matchedBadge;

    public PeopleILikedFeedBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        btnRemind = root.findViewById(R.id.btnRemind);
        tvRemind = root.findViewById(R.id.tv_remind);
        ivRemind = root.findViewById(R.id.iv_remind);
        matchedBadge = root.findViewById(R.id.matched_badge);
    }
}
