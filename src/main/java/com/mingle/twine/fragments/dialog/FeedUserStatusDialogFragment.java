/*
 * Builds the dialog from its arguments bundle. The message and button label go into the view in
 * onCreateContentView, and the dim flag is read in onCreateDialog. The button runs the caller's
 * listener, then dismisses with state loss allowed. That listener is held in a field only, so it
 * is absent after the dialog is recreated.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogFeedUserStatusBinding;

/**
 * Tells that a profile can't be used (no longer available, suspended or hidden), with one button
 * whose action the caller sets.
 */
public class FeedUserStatusDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON_TEXT = "button_text";
    private static final String ARG_DIM_BEHIND = "dim_behind";

    private DialogFeedUserStatusBinding binding;
    private View.OnClickListener onButtonClickListener;

    /**
     * Same as newInstance(message, buttonText, false), so the screen behind is not dimmed.
     */
    public static FeedUserStatusDialogFragment newInstance(String message, String buttonText) {
        return newInstance(message, buttonText, false);
    }

    /**
     * With dimBehind the screen under the dialog is dimmed; without it stays as it is.
     */
    public static FeedUserStatusDialogFragment newInstance(String message, String buttonText, boolean dimBehind) {
        FeedUserStatusDialogFragment fragment = new FeedUserStatusDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON_TEXT, buttonText);
        args.putBoolean(ARG_DIM_BEHIND, dimBehind);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.onButtonClickListener = listener;
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = DialogFeedUserStatusBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        // Without arguments, the message and the button keep the layout's own texts.
        if (args != null) {
            binding.tvMessage.setText(args.getString(ARG_MESSAGE));
            binding.btnAction.setText(args.getString(ARG_BUTTON_TEXT));
        }
        binding.btnAction.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the bound button, so any other view passed in is ignored.
        if (v == binding.btnAction) {
            // The listener runs before dismiss, while the dialog is still attached.
            if (onButtonClickListener != null) {
                onButtonClickListener.onClick(v);
            }
            // Allowing state loss keeps a click that comes after onSaveInstanceState from
            // throwing.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the fragment is detached; there is no
        // application-context fallback here.
        Dialog dialog = new Dialog(requireActivity(), R.style.OutOfCoinsDialogStyle);
        Window window = dialog.getWindow();
        // Dim is removed unless the arguments say true. Null arguments or dimBehind false clear
        // FLAG_DIM_BEHIND, while true keeps whatever dimming the style gives.
        if (window != null && (getArguments() == null || !getArguments().getBoolean(ARG_DIM_BEHIND, false))) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }
}
