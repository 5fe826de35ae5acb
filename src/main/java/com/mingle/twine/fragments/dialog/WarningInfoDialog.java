/*
 * Picks one of two messages by the last-level flag, and when its view is built stores the level
 * number for the cached user in shared preferences. The OK button and any other dismissal all end
 * in onDismiss, which forwards to the optional OnDismissListener. Example: newInstance(2, false)
 * shows the standard message and stores 2.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.DutchCupid.R;
import com.mingle.twine.data.AppSharedPrefs;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.DialogWarningInfoBinding;
import com.mingle.twine.models.User;

/**
 * Warns the user that members reported or blocked them; one dialog per warning level. Showing a
 * level records it as shown for the user, so a level is never shown twice.
 */
public class WarningInfoDialog extends BaseDialogFragment {

	public interface OnDismissListener {
		void onDismiss();
	}

	private static final String EXTRA_DIALOG_INDEX = "EXTRA_DIALOG_INDEX";
	private static final String EXTRA_LAST_LEVEL = "EXTRA_LAST_LEVEL";

	private DialogWarningInfoBinding binding;

	private OnDismissListener dismissListener;

	/**
	 * dialogIndex is the warning level, starting at 1; lastLevel marks the highest level.
	 */
	public static WarningInfoDialog newInstance(int dialogIndex, boolean lastLevel) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_DIALOG_INDEX, dialogIndex);
		args.putBoolean(EXTRA_LAST_LEVEL, lastLevel);

		WarningInfoDialog warningInfoDialog = new WarningInfoDialog();
		warningInfoDialog.setArguments(args);
		return warningInfoDialog;
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DialogWarningInfoBinding.inflate(inflater, container, false);
		// Missing arguments count as not the last level, so the standard message shows.
		boolean lastLevel = getArguments() != null && getArguments().getBoolean(EXTRA_LAST_LEVEL);
		binding.tvMessage.setText(lastLevel ? R.string.tw_warning_info_last_message : R.string.tw_warning_info_message);
		// dismissAllowingStateLoss still closes the dialog after the host's state is saved, where
		// a plain dismiss would throw.
		binding.btnOk.setOnClickListener(v -> dismissAllowingStateLoss());

		User user = UserDataManager.INSTANCE.getCachedUser();
		// Nothing is stored without a cached user or arguments. This runs on every view creation,
		// so a recreated dialog stores the same level again.
		if (user != null && getArguments() != null) {
			AppSharedPrefs.getInstance().setWarningPopupShowedTimes(requireContext(), user.id, getArguments().getInt(EXTRA_DIALOG_INDEX));
		}
		return binding.getRoot();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
		// A tap outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is told after the fragment's own dismissal handling has run.
		if (dismissListener != null) dismissListener.onDismiss();
	}
}
