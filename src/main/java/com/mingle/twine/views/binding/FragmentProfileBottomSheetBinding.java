/*
 * Inflates the action sheet layout given by the caller and resolves its views once into final
 * public fields. Because the caller passes the layout id, the same class covers every sheet layout
 * that reuses these ids. An id missing from the layout leaves its field null.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.DutchCupid.R;

/**
 * Views of the profile action sheet (report and block rows, optional close button and block
 * description), found in the layout the sheet inflates.
 */
public class FragmentProfileBottomSheetBinding {
    public final View root;
    public final View closeButton;
    public final View reportButton;
    public final ImageView reportIcon;
    public final View blockButton;
    public final ImageView blockIcon;
    public final TextView blockTitle;
    public final TextView blockDescription;

    public FragmentProfileBottomSheetBinding(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        // Always inflated without attaching, so root is the inflated layout itself and the parent
        // only supplies layout parameters for it.
        root = inflater.inflate(layoutId, parent, false);
        closeButton = root.findViewById(R.id.close_button);
        reportButton = root.findViewById(R.id.report_button);
        // The icon fields are typed as ImageView, so a view with these ids of another type makes
        // the constructor throw ClassCastException.
        reportIcon = root.findViewById(R.id.report_icon);
        blockButton = root.findViewById(R.id.block_button);
        blockIcon = root.findViewById(R.id.block_icon);
        blockTitle = root.findViewById(R.id.block_title);
        blockDescription = root.findViewById(R.id.block_description);
    }
}
