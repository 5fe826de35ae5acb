package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Common views of an inbox message row: bubble, avatar and its badge, seen and time labels,
 * retry button. Views a row layout lacks stay null.
 */
public class InboxMessageBaseBinding {
    public final View root;
    public final View bubble;
    public final ImageView avatar;
    public final ImageView avatarBadge;
    public final TextView seenText;
    public final TextView timeText;
    public final View retryButton;

    public InboxMessageBaseBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        root = inflater.inflate(layoutId, parent, false);
        bubble = root.findViewById(R.id.bubble);
        avatar = root.findViewById(R.id.avatar);
        avatarBadge = root.findViewById(R.id.avatar_badge);
        seenText = root.findViewById(R.id.seen_text);
        timeText = root.findViewById(R.id.time_text);
        retryButton = root.findViewById(R.id.retry_button);
    }
}
