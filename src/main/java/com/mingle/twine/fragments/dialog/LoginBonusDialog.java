/*
 * Shows a coin reward message and reports to an optional listener when it closes. newInstance puts
 * the coin count in the arguments, and onCreate copies it into earnCoin. onViewCreated formats
 * that count into an HTML description. The close button dismisses the dialog with state loss
 * allowed, and onDismiss then notifies the listener.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogLoginBonusBinding;

public class LoginBonusDialog extends BaseDialogFragment {

	public interface OnDismissListener {
		void onDismiss();
	}

	private static final String EXTRA_EARN_COIN = "EXTRA_EARN_COIN";

	private DialogLoginBonusBinding binding;

	private OnDismissListener dismissListener;

	/**
	 * Read from the arguments in onCreate. It stays 0 when the fragment was created without
	 * arguments.
	 */
	private int earnCoin;

	/**
	 * Uses dismissAllowingStateLoss so a tap that arrives after state has been saved does not
	 * throw.
	 */
	private void onCloseClicked(View view) {
		dismissAllowingStateLoss();
	}

	public static LoginBonusDialog newInstance(int earnCoin) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_EARN_COIN, earnCoin);

		LoginBonusDialog loginBonusDialog = new LoginBonusDialog();
		loginBonusDialog.setArguments(args);
		return loginBonusDialog;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_login_bonus, container, false);
		binding.btnClose.setOnClickListener(this::onCloseClicked);

		return binding.getRoot();
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			earnCoin = getArguments().getInt(EXTRA_EARN_COIN);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds its own Dialog with the medium style instead of the default one.
		// setCanceledOnTouchOutside(false) keeps taps outside the window from closing it.
		Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after the base dismissal on every dismiss path, including the close button.
		if (dismissListener != null) dismissListener.onDismiss();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The Html.fromHtml overload that takes flags exists only from API 24, so older devices
		// use the single-argument form. The template receives earnCoin twice, for example 50 and
		// 50, so the amount can appear in two places.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			binding.tvDescription.setText(Html.fromHtml(String.format(getString(R.string.login_bonus_description), earnCoin, earnCoin), Html.FROM_HTML_MODE_LEGACY));
		} else {
			binding.tvDescription.setText(Html.fromHtml(String.format(getString(R.string.login_bonus_description), earnCoin, earnCoin)));
		}
	}
}
