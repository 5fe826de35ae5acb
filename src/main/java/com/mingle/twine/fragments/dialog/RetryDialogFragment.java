/*
 * Shows a modal retry prompt with an optional title and message, a retry button and an optional
 * cancel button. The factories store everything in the arguments bundle, and onCreate copies it
 * into fields with defaults. onCreateContentView then binds those fields. A button click goes to
 * its caller-set listener and then closes the dialog unless dismissOnClick is off. Back presses
 * and outside touches cannot close it.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogRetryBinding;

/**
 * Generic retry dialog
 */

public class RetryDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private String title;
    private String message;
    private String retryText;
    private boolean showCancelButton;
    /**
     * Stored under the key "cancellable". When false, neither button closes the dialog, and since
     * the dialog is not cancelable the listeners must dismiss it themselves.
     */
    private boolean dismissOnClick;


    /**
     * Kept only in fields, so they are null after recreation from saved state. A click then only
     * dismisses, when dismissOnClick allows it.
     */
    private OnClickListener retryListener;
    private OnClickListener cancelListener;

    private DialogRetryBinding binding;

    /**
     * Stores only title and message. onCreate therefore falls back to the localized retry label, a
     * visible cancel button and dismiss on click.
     */
    public static RetryDialogFragment create(String title, String message) {
        RetryDialogFragment fragment = new RetryDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static RetryDialogFragment createWithOptions(String title, String message, String retryText, boolean showCancelButton, boolean dismissOnClick) {
        RetryDialogFragment fragment = new RetryDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // A null retryText still yields the default label, because Bundle.getString with a default
        // returns the default for a null value.
        args.putString("retry", retryText);
        args.putBoolean("cancel", showCancelButton);
        args.putBoolean("cancellable", dismissOnClick);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        // Never attaches to the container; the returned root view is added by the caller.
        binding = DialogRetryBinding.inflate(inflater, container, false);
        // Bind data
        if (TextUtils.isEmpty(title)) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.tvTitle.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            binding.tvMessage.setVisibility(View.GONE);
        } else {
            binding.tvMessage.setVisibility(View.VISIBLE);
            binding.tvMessage.setText(message);
        }
        binding.btnRetry.setText(retryText);
        binding.btnCancel.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        // Set click listeners
        binding.btnRetry.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
        return binding.getRoot();
    }

    public void setCancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setRetryListener(OnClickListener listener) {
        this.retryListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the dialog still attached.
        if (v == binding.btnRetry) {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
            if (dismissOnClick) {
                dismiss();
            }
        } else if (v == binding.btnCancel) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            if (dismissOnClick) {
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The defaults cover missing keys and null values alike. For example, create(null,
            // msg) leaves title as "", so the title view is hidden.
            title = args.getString("title", "");
            message = args.getString("message", "");
            retryText = args.getString("retry", getString(R.string.tw_retry));
            showCancelButton = args.getBoolean("cancel", true);
            dismissOnClick = args.getBoolean("cancellable", true);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
        // Neither back press nor an outside touch closes this dialog; the buttons are the only
        // exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
