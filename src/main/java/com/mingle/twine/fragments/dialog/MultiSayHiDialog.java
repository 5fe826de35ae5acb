/*
 * Shows a fixed dialog whose only dismiss path in this code is its close button. When the fragment
 * is recreated from saved state, onCreate hands it back to DialogQueueManager.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogMultiSayHiBinding;
import com.mingle.twine.utils.DialogQueueManager;

public class MultiSayHiDialog extends BaseDialogFragment implements View.OnClickListener {

	private DialogMultiSayHiBinding binding;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DialogMultiSayHiBinding.inflate(inflater, container, false);
		binding.btnClose.setOnClickListener(this);

		return binding.getRoot();
	}

	@Override
	public void onClick(View v) {
		if (v == binding.btnClose) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is present only on recreation, so only a restored instance is re-enqueued.
		// The flag value passed here is false.
		if (savedInstanceState != null) {
			DialogQueueManager.getInstance().enqueue(this, false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
		dialog.setCancelable(false);
		// The fragment-level flag is set as well, because DialogFragment applies its own
		// cancelable setting to the dialog it shows.
		setCancelable(false);
		// Stops taps outside the window from closing the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
