/*
 * Adds the Giphy-specific views to the base row views, all found by id in the root the base
 * constructor inflated. Any id missing from the chosen layout leaves its field null, which callers
 * must check before use.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;

/**
 * Giphy message row: its container, image and loading view, and the report button (incoming rows
 * only).
 */
public class InboxTypeGiphyBinding extends InboxMessageBaseBinding {
    public final View container;
    public final ImageView giphyImage;
    /**
     * A plain View type, so any kind of view with this id fits.
     */
    public final View loadingView;
    public final ImageView reportButton;

    public InboxTypeGiphyBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        container = root.findViewById(R.id.container);
        giphyImage = root.findViewById(R.id.giphy_image);
        loadingView = root.findViewById(R.id.loading_view);
        reportButton = root.findViewById(R.id.report_button);
    }
}
