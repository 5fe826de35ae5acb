/*
 * Shows a modal explanation with one OK button that closes it. The layout is inflated through
 * DataBindingUtil, and the dialog uses its own style.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogUnmatchExplanationBinding;

public class UnMatchExplanationDialog extends BaseDialogFragment implements View.OnClickListener {
    private DialogUnmatchExplanationBinding binding;

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_unmatch_explanation,
                container, false);

        binding.btnOk.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnOk) {
            // Allows state loss, so the OK tap still closes the dialog after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.OutOfCoinsDialogStyle);
        // A back press does not close it, which leaves the OK button as the exit.
        dialog.setCancelable(false);
        return dialog;
    }
}
