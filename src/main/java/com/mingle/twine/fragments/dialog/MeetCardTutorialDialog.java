/*
 * Shows a full-screen tutorial overlay with a transparent window background. Three pulse views
 * grow and shrink without end while the overlay is shown. A tap anywhere on the root view
 * dismisses it with state loss allowed, and onDismiss then notifies the dismiss listener if one is
 * set. The animators are created in onViewCreated, after onCreateContentView has assigned the
 * binding they read.
 */
package com.mingle.twine.fragments.dialog;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.LayoutMeetCardTutorialBinding;

public class MeetCardTutorialDialog extends BaseDialogFragment implements View.OnClickListener {

	public interface OnTutorialDismissListener {
		void onDismiss();
	}

	private LayoutMeetCardTutorialBinding binding;

	private OnTutorialDismissListener dismissListener;

	/**
	 * Uses dismissAllowingStateLoss so a tap that arrives after state has been saved does not
	 * throw.
	 */
	private void onCloseClicked(View view) {
		dismissAllowingStateLoss();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = LayoutMeetCardTutorialBinding.inflate(inflater, container, false);
		// The listener is on the root view, so a tap anywhere in the layout closes the tutorial
		// unless a child view consumes it.
		binding.getRoot().setOnClickListener(this::onCloseClicked);

		// Both the dialog and its window are checked, and when both exist the window background is
		// made transparent so the layout's own background shows through.
		if (getDialog() != null && getDialog().getWindow() != null)
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return binding.getRoot();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.AppTheme);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All three views use the same values and start together, so they pulse in step.
		pulseView(binding.firstPulseView, 0.8f, 0.8f, 1f, 1f, 400);
		pulseView(binding.secondPulseView, 0.8f, 0.8f, 1f, 1f, 400);
		pulseView(binding.thirdPulseView, 0.8f, 0.8f, 1f, 1f, 400);
	}

	/**
	 * Pulse animation helper - from normal scale to increased
	 */
	private void pulseView(View view,
	                       float fromScaleX,
	                       float fromScaleY,
	                       float increasedScaleX,
	                       float increasedScaleY,
	                       int duration) {
		// Separate animators drive X and Y with the same duration and repeat settings, so the view
		// scales evenly. With REVERSE and these values, each view goes from 0.8 to 1.0 in 400 ms
		// and back in the next 400 ms.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromScaleX, increasedScaleX)
			.setDuration(duration);
		// INFINITE means neither animator ends on its own.
		scaleX.setRepeatCount(ObjectAnimator.INFINITE);
		scaleX.setRepeatMode(ObjectAnimator.REVERSE);

		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromScaleY, increasedScaleY)
			.setDuration(duration);
		scaleY.setRepeatCount(ObjectAnimator.INFINITE);
		scaleY.setRepeatMode(ObjectAnimator.REVERSE);

		scaleX.start();
		scaleY.start();
	}

	@Override
	public void onClick(View v) {

	}
}
