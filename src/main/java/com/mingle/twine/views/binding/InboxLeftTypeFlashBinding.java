/*
 * Extends the shared inbox message binding with the views of an incoming flash message, looked up
 * by id in the view held by the base class. Fields stay final and public so a holder can read them
 * directly.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Incoming flash message row: the flash bubble with its icon and hint, the layouts around it and
 * the report button.
 */
public class InboxLeftTypeFlashBinding extends InboxMessageBaseBinding {
    public final View messageLayout;
    public final View flashLayout;
    public final View flashBubble;
    public final ImageView flashIcon;
    public final TextView flashHint;
    public final ImageView reportButton;

    public InboxLeftTypeFlashBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        // Java runs the base constructor first, so root is already held when the lookups below
        // search it; an id missing from the layout leaves its field null.
        super(inflater, parent, layoutId);
        messageLayout = root.findViewById(R.id.message_layout);
        flashLayout = root.findViewById(R.id.flash_layout);
        flashBubble = root.findViewById(R.id.flash_bubble);
        flashIcon = root.findViewById(R.id.flash_icon);
        flashHint = root.findViewById(R.id.flash_hint);
        reportButton = root.findViewById(R.id.report_button);
    }
}
