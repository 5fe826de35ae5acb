/*
 * Counts down on a translucent overlay and then tries to show an Appodeal interstitial.
 * newInstance stores the delay in milliseconds as an argument, and onCreate reads it into
 * delayTime, falling back to 2000 ms when there are no arguments. onCreateContentView posts
 * countdownRunnable, which lowers delayTime on each tick and reposts itself once a second on the
 * same Handler. The stopped flag set in onStop blocks the ad when the countdown ends, but the
 * overlay is dismissed either way.
 */
package com.mingle.twine.fragments.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.appodeal.ads.Appodeal;
import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.FragmentAdOverlayDialogBinding;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;

import java.util.Locale;

/**
 * Overlay dialog shown before an interstitial ad. A countdown is shown and when it
 * reaches zero the dialog is dismissed and an Appodeal interstitial ad is shown.
 */
public class InterstitialAdOverlayDialogFragment extends BaseDialogFragment {

	public interface Callback {
		void onCountdownFinished();
	}

	private static final String EXTRA_DELAY_TIME = "DELAY_TIME";

	private final Handler handler = new Handler();

	private FragmentAdOverlayDialogBinding binding;

	/**
	 * Remaining time in milliseconds. Each tick displays it in whole seconds and then subtracts
	 * 1000.
	 */
	private long delayTime;

	private Callback callback;

	private AppodealInterstitialCallbacks appodealCallbacks;

	/**
	 * Set in onStop and cleared only in onCreate. If the countdown ends after the fragment has
	 * stopped, the overlay is dismissed without showing an ad.
	 */
	private boolean stopped;

	private final Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Once the fragment is detached, getString and the binding cannot be used, so the tick
			// returns without reposting and the countdown stops.
			if (!isAdded()) return;

			// Integer division truncates. With the default 2000 the ticks show 2, 1 and 0, and the
			// third tick drops delayTime to -1000, which ends the countdown about two seconds
			// after the first post.
			String text = String.format(Locale.US, getString(R.string.tw_ad_showing), delayTime / 1_000);
			binding.tvCountdown.setText(text);

			delayTime -= 1_000;

			if (delayTime < 0) {
				if (getDialog() != null && getDialog().isShowing() && !stopped) {
					// 3 is the interstitial ad type
					if (Appodeal.canShow(3)) {
						AppodealHelper.showInterstitial(requireActivity(), appodealCallbacks);

						// The callback fires only on the branch where the ad was requested, not on
						// every finish.
						if (callback != null) callback.onCountdownFinished();
					}
				}

				// Reached whether or not an ad was shown, so the overlay closes as soon as the
				// countdown runs out.
				dismissAllowingStateLoss();
			} else {
				handler.postDelayed(this, 1_000);
			}

		}
	};

	public static InterstitialAdOverlayDialogFragment newInstance(long delayTime) {
		InterstitialAdOverlayDialogFragment fragment = new InterstitialAdOverlayDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_DELAY_TIME, delayTime);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentAdOverlayDialogBinding.inflate(inflater, container, false);

		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.tw_gray_transparent_Primary)));

		// Posted rather than run inline, so the first tick runs on a later Handler turn, after
		// this method has returned the content view.
		handler.post(countdownRunnable);
		return binding.getRoot();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Passed to AppodealHelper.showInterstitial when the countdown finishes, so they must be set
	 * before that point to receive ad events.
	 */
	public void setAppodealCallbacks(AppodealInterstitialCallbacks callbacks) {
		this.appodealCallbacks = callbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.AppTheme);

		delayTime = getArguments() != null ? getArguments().getLong(EXTRA_DELAY_TIME) : 2_000;
		stopped = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		stopped = true;
	}
}
