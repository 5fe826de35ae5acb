/*
 * Carries its feedback type in the arguments bundle. newInstance writes it and onCreate reads it
 * back, so the value survives the dialog being recreated. onCreateContentView only inflates the
 * layout.
 */
package com.mingle.twine.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.twine.databinding.FragmentCsFeedbackBinding;
import com.mingle.twine.models.TwineConstants;

/**
 * Asks the user for feedback on the app. The feedback type tells where it was opened from
 * (TwineConstants.FEEDBACK_TYPE_DEFAULT, or FEEDBACK_TYPE_DELETE_ACCOUNT from the delete dialog).
 */
public class CsFeedbackDialog extends BaseDialogFragment {

    /**
     * Keeps this default when the dialog is made without arguments, for example through the
     * no-argument constructor.
     */
    private int feedbackType = TwineConstants.FEEDBACK_TYPE_DEFAULT;

    private FragmentCsFeedbackBinding binding;

    public static CsFeedbackDialog newInstance(int feedbackType) {
        CsFeedbackDialog dialog = new CsFeedbackDialog();
        Bundle args = new Bundle();
        args.putInt(TwineConstants.FEEDBACK_TYPE, feedbackType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields the default again, so feedbackType never ends up unset.
            feedbackType = getArguments().getInt(TwineConstants.FEEDBACK_TYPE, TwineConstants.FEEDBACK_TYPE_DEFAULT);
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = FragmentCsFeedbackBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
