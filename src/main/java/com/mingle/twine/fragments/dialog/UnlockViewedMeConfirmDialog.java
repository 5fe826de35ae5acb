/*
 * Offers two ways to unlock, each button handing its click to a listener the caller sets. A title,
 * content, sub-title and a flag for the ad button are all carried in the arguments Bundle. The
 * flag decides once, when the view is built, whether the watch-ad button shows; this code never
 * changes the coin button's visibility. The listeners are plain fields outside the Bundle, so
 * after recreation through the no-argument constructor both are null until set again, and taps
 * then do nothing.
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
import com.mingle.twine.databinding.DialogUnlockViewedMeConfirmBinding;

/**
 * Asks how to unlock a visitor: with coins, or by watching an ad when that is offered.
 */
public class UnlockViewedMeConfirmDialog extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_SUB_TITLE = "sub_title";
    /**
     * Read with getBoolean, so an absent value counts as false and hides the ad button.
     */
    private static final String ARG_SHOW_WATCH_AD = "show_watch_ad";

    private DialogUnlockViewedMeConfirmBinding binding;
    private View.OnClickListener onWatchAdClickListener;
    private View.OnClickListener onUseCoinClickListener;

    public UnlockViewedMeConfirmDialog() {
        // Used by the fragment manager when it recreates the dialog.
    }

    public UnlockViewedMeConfirmDialog(CharSequence title, CharSequence content, CharSequence subTitle, boolean showWatchAd) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_CONTENT, content);
        args.putCharSequence(ARG_SUB_TITLE, subTitle);
        args.putBoolean(ARG_SHOW_WATCH_AD, showWatchAd);
        setArguments(args);
    }

    public void setOnWatchAdClickListener(View.OnClickListener listener) {
        this.onWatchAdClickListener = listener;
    }

    public void setOnUseCoinClickListener(View.OnClickListener listener) {
        this.onUseCoinClickListener = listener;
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = DialogUnlockViewedMeConfirmBinding.inflate(inflater, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        binding.tvTitle.setText(args.getCharSequence(ARG_TITLE));
        binding.tvContent.setText(args.getCharSequence(ARG_CONTENT));
        binding.tvSubTitle.setText(args.getCharSequence(ARG_SUB_TITLE));
        // GONE rather than INVISIBLE, so a hidden button takes no layout space; for example,
        // showWatchAd false gives GONE.
        binding.btnWatchAd.setVisibility(args.getBoolean(ARG_SHOW_WATCH_AD) ? View.VISIBLE : View.GONE);
        // Each lambda reads its field at click time, so a listener set after the view is built
        // still takes effect. Neither handler dismisses the dialog.
        binding.btnWatchAd.setOnClickListener(v -> {
            if (onWatchAdClickListener != null) {
                onWatchAdClickListener.onClick(v);
            }
        });
        binding.btnUseCoin.setOnClickListener(v -> {
            if (onUseCoinClickListener != null) {
                onUseCoinClickListener.onClick(v);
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
