package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Text message row: the text, a link or YouTube preview with its play icon, and the report button
 * (incoming rows only).
 */
public class InboxTypeTextBinding extends InboxMessageBaseBinding {
    public final TextView contentText;
    public final ImageView previewImage;
    public final View playIcon;
    public final ImageView reportButton;

    public InboxTypeTextBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        contentText = root.findViewById(R.id.content_text);
        previewImage = root.findViewById(R.id.preview_image);
        playIcon = root.findViewById(R.id.play_icon);
        reportButton = root.findViewById(R.id.report_button);
    }
}
