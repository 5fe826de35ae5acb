/*
 * Shows a two-button confirm dialog whose title and content travel in the arguments Bundle, while
 * the two click listeners live only in fields. A caller builds it with the two-text constructor,
 * sets the listeners, then shows it. When the fragment manager recreates it through the
 * no-argument constructor, the texts come back from the Bundle but both listeners are null until
 * set again. Each button only forwards its click to the matching listener and does not dismiss the
 * dialog, so closing it is up to that listener.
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
import com.mingle.twine.databinding.DialogUnlockFanConfirmBinding;

/**
 * Asks whether to unlock a hidden fan: the positive button unlocks by watching an ad, the negative
 * one goes to the power account instead.
 */
public class UnlockFanConfirmDialog extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    private DialogUnlockFanConfirmBinding binding;
    /**
     * Neither listener goes into the Bundle. Either may be set before or after the view exists,
     * because the button handlers read these fields at click time.
     */
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;

    public UnlockFanConfirmDialog() {
        // Used by the fragment manager when it recreates the dialog.
    }

    public UnlockFanConfirmDialog(CharSequence title, CharSequence content) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_CONTENT, content);
        setArguments(args);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        this.negativeClickListener = listener;
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = DialogUnlockFanConfirmBinding.inflate(inflater, container, false);
        // Missing arguments fall back to an empty Bundle whose lookups give null, so both texts
        // show empty instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        binding.tvTitle.setText(args.getCharSequence(ARG_TITLE));
        binding.tvContent.setText(args.getCharSequence(ARG_CONTENT));
        binding.btnPositive.setOnClickListener(v -> {
            if (positiveClickListener != null) {
                positiveClickListener.onClick(v);
            }
        });
        binding.btnNegative.setOnClickListener(v -> {
            if (negativeClickListener != null) {
                negativeClickListener.onClick(v);
            }
        });
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
    }
}
