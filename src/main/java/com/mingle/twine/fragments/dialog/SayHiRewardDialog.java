/*
 * Shows a modal reward notice whose only exit is the close button, because onCreateDialog turns
 * off back presses and outside touches.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogSayHiRewardBinding;

public class SayHiRewardDialog extends BaseDialogFragment {

    private DialogSayHiRewardBinding binding;
    private void onCloseClick(View v) {
        // Allows state loss, so a close tap still dismisses the dialog after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attaches to the container only when one is passed.
        binding = DialogSayHiRewardBinding.inflate(inflater, container, container != null);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
