/*
 * Shows content as a sheet inside a full-window dialog: every setContentView variant wraps the
 * caller's view in the inflated top_sheet_dialog layout, adds it to its topSheet container and
 * passes the result to the base dialog. A TopSheetBehavior attached to that container reports
 * state changes to one shared callback, which dismisses the dialog on state 5. Tapping the
 * touchOutside view cancels the dialog only when the theme enables close-on-touch-outside. The
 * theme is resolved before the base constructor runs.
 */
package com.mingle.twine.utils.topsheet;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.R;
import com.mingle.twine.databinding.TopSheetDialogBinding;

public class TopSheetDialog extends AppCompatDialog {

    /**
     * Shared by every content view this dialog builds; slide progress is ignored and only the
     * state change has an effect.
     */
    private final TopSheetBehavior.TopSheetCallback topSheetCallback = new
            TopSheetBehavior.TopSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View topSheet, int newState) {
                    if (newState == 5) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View topSheet, float slideOffset, Boolean isOpening) {

                }
            };

    public TopSheetDialog(Context context) {
        super(context, resolveTheme(context, 0));
        // Requested in the constructor, so it is in place before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public TopSheetDialog(Context context, int theme) {
        super(context, resolveTheme(context, theme));
        // We hide the title bar for any style configuration.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A nonzero theme is returned unchanged; only 0 triggers the lookup of the
     * bottomSheetDialogTheme attribute in the context's theme.
     */
    private static int resolveTheme(Context context, int theme) {
        if (theme == 0) {
            // Explicit theme not set.
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, value, true)) {
                return value.resourceId;
            } else {
                // BottomSheetDialog theme not set, set a default value
                return com.mingle.DutchCupid.R.style.Theme_Design_TopSheetDialog;
            }
        }
        return theme;
    }

    private void cancelIfShowing(@NonNull View view) {
        if (isShowing()) {
            cancel();
        }
    }

    private boolean shouldCancelOnTouchOutside() {
        TypedValue value = new TypedValue();
        // False both when the attribute does not resolve at all and when it resolves to 0.
        return getContext().getTheme().resolveAttribute(android.R.attr.windowCloseOnTouchOutside, value, true)
                && value.data != 0;
    }

    private View createContentView(int layoutResId, View view,
                                   ViewGroup.LayoutParams params) {
        TopSheetDialogBinding dialogBinding = TopSheetDialogBinding.bind(View.inflate(getContext(),
                com.mingle.DutchCupid.R.layout.top_sheet_dialog, null));

        // A layout id is inflated only when no view was passed. The wrapper root supplies layout
        // params but attachToRoot is false, so the view is added to topSheet below.
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, (ViewGroup) dialogBinding.getRoot(), false);
        }

        TopSheetBehavior.from(dialogBinding.topSheet).setTopSheetCallback(topSheetCallback);
        if (params == null) {
            dialogBinding.topSheet.addView(view);
        } else {
            dialogBinding.topSheet.addView(view, params);
        }
        // When this is false, this class sets no click listener on touchOutside.
        if (shouldCancelOnTouchOutside()) {
            dialogBinding.touchOutside.setOnClickListener(v -> cancelIfShowing(v));
        }

        return dialogBinding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // Stretches the window to the full screen in both directions so the wrapper layout
            // covers all of it.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(createContentView(layoutResId, null, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(createContentView(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(createContentView(0, view, params));
    }
}
