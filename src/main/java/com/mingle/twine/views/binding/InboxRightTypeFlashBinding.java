/*
 * Adds the outgoing flash views to the base row views, looking each up by id in the root that the
 * base constructor inflated. Any id the chosen layout lacks leaves its field null, so callers
 * check before use.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Outgoing flash message row: the flash container with its icon and prompt text.
 */
public class InboxRightTypeFlashBinding extends InboxMessageBaseBinding {
    public final View flashContainer;
    public final ImageView flashIcon;
    public final TextView flashText;

    public InboxRightTypeFlashBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        flashContainer = root.findViewById(R.id.flash_container);
        flashIcon = root.findViewById(R.id.flash_icon);
        flashText = root.findViewById(R.id.flash_text);
    }
}
