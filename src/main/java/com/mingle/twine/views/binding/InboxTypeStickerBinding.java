/*
 * Adds the sticker views to the base row views, looking each up by id in the root the base
 * constructor inflated. Outgoing layouts without a report button leave that field null, so callers
 * check it before use.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;

/**
 * Sticker message row: its container and image, and the report button (incoming rows only).
 */
public class InboxTypeStickerBinding extends InboxMessageBaseBinding {
    public final View container;
    public final ImageView stickerImage;
    public final ImageView reportButton;

    public InboxTypeStickerBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        container = root.findViewById(R.id.container);
        stickerImage = root.findViewById(R.id.sticker_image);
        reportButton = root.findViewById(R.id.report_button);
    }
}
