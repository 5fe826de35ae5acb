/*
 * Supplies a TopSheetDialog as this fragment's dialog, built with the fragment's theme when the
 * fragment has a context.
 */
package com.mingle.twine.utils.topsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.mingle.twine.TwineApplication;

public class TopSheetDialogFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog;
        if (getContext() != null) {
            dialog = new TopSheetDialog(getContext(), getTheme());
        } else {
            // Without a fragment context the application instance is used, and the theme is
            // resolved as for theme 0.
            dialog = new TopSheetDialog(TwineApplication.instance);
        }
        return dialog;
    }
}
