/*
 * Shows a modal dialog with an optional title, a scrollable message and an OK button that can be
 * hidden. The factories write title, message, gravity and the no-button flag into the arguments.
 * onCreate reads them back with defaults, and onCreateContentView binds them. Because back and
 * outside touches cannot close the dialog, it ends through the OK button or a dismiss call from
 * elsewhere.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogSimpleBinding;

/**
 * Simple dialog fragment with title, message and button
 */

public class SimpleDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private String title;
    private String message;
    /**
     * Applied only to the message text. create stores Gravity.CENTER, and onCreate uses the same
     * default when the key is missing.
     */
    private int gravity;
    private boolean noButton;
    private OnClickListener confirmListener;

    private DialogSimpleBinding binding;

    public static SimpleDialogFragment create(String title, String message) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("justify", Gravity.CENTER);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A message without a button; the dialog stays until it is dismissed in code.
     */
    public static SimpleDialogFragment createNoButton(String message) {
        SimpleDialogFragment fragment = create(null, message);
        // Adds the flag to the bundle that create just set, so the message keeps centred gravity
        // and the null title stays hidden.
        fragment.getArguments().putBoolean("no_button", true);
        return fragment;
    }

    public static SimpleDialogFragment createWithGravity(String title, String message, int gravity) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("justify", gravity);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        binding = DialogSimpleBinding.inflate(inflater, container, container != null);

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
            // Turns each two-character backslash-n sequence into a real line break. For example,
            // text stored as Hello\nWorld with a literal backslash shows on two lines.
            binding.tvMessage.setText(message.replace("\\n", "\n"));
            binding.tvMessage.setGravity(gravity);
            // Lets a message taller than its view scroll inside it.
            binding.tvMessage.setMovementMethod(new ScrollingMovementMethod());
        }
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        binding.btnOk.setVisibility(noButton ? View.GONE : View.VISIBLE);
        binding.btnOk.setOnClickListener(this);
        return binding.getRoot();
    }

    public void setConfirmListener(OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnOk) {
            // The confirm listener runs before dismiss.
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null title or message becomes "", which the binding treats as absent and hides.
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
            gravity = getArguments().getInt("justify", Gravity.CENTER);
            noButton = getArguments().getBoolean("no_button", false);
        }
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
