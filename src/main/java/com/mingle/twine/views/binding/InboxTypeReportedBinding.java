/*
 * Adds the reported-message views to the base row views, finding them by id in the root the base
 * constructor inflated. A layout without one of these ids leaves that field null.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Row of a reported message: the notice text and the report button.
 */
public class InboxTypeReportedBinding extends InboxMessageBaseBinding {
    public final TextView reportedText;
    public final ImageView reportButton;

    public InboxTypeReportedBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        reportedText = root.findViewById(R.id.reported_text);
        reportButton = root.findViewById(R.id.report_button);
    }
}
