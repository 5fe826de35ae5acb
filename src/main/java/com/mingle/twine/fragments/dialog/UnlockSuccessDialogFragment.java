/*
 * Builds a result dialog through newInstance, which packs an icon resource id and two strings into
 * the arguments so a dialog rebuilt by the fragment manager shows the same content. The view is
 * filled once from those arguments. This code sets no buttons or click listeners.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.FragmentUnlockSuccessBinding;

/**
 * Tells that an unlock went through: the unlocked feature's icon and name, and what was unlocked.
 */
public class UnlockSuccessDialogFragment extends BaseDialogFragment {

    private static final String ARG_ICON = "icon";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    private FragmentUnlockSuccessBinding binding;

    public static UnlockSuccessDialogFragment newInstance(@DrawableRes int icon, String title, String content) {
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, icon);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        UnlockSuccessDialogFragment fragment = new UnlockSuccessDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = FragmentUnlockSuccessBinding.inflate(inflater, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // With no arguments the id reads as 0, and setImageResource(0) sets no image.
        binding.ivIcon.setImageResource(args.getInt(ARG_ICON));
        binding.tvTitle.setText(args.getString(ARG_TITLE));
        binding.tvContent.setText(args.getString(ARG_CONTENT));
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
    }
}
