/*
 * Keeps the title, the content and which buttons to show in the arguments bundle, set by the
 * four-argument constructor, and renders them in onCreateContentView. The watch-ad and upgrade
 * clicks forward to listeners held in fields. Neither button dismisses the dialog, so closing is
 * left to the listeners or the user.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.DialogFreeChatConfirmBinding;

/**
 * Asks whether to start a chat with a user one is not matched with: by watching an ad or by
 * upgrading. Without those buttons it only tells that such a chat is not possible.
 */
public class FreeChatConfirmDialog extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_SHOW_UPGRADE = "show_upgrade";
    private static final String ARG_SHOW_WATCH_AD = "show_watch_ad";

    private DialogFreeChatConfirmBinding binding;
    private View.OnClickListener onWatchAdClickListener;
    private View.OnClickListener onUpgradeClickListener;

    public FreeChatConfirmDialog() {
        // Used by the fragment manager when it recreates the dialog.
    }

    /**
     * The values are stored as arguments rather than fields, so they survive when the fragment
     * manager rebuilds the dialog through the empty constructor.
     */
    public FreeChatConfirmDialog(CharSequence title, CharSequence content, boolean showUpgrade, boolean showWatchAd) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_CONTENT, content);
        args.putBoolean(ARG_SHOW_UPGRADE, showUpgrade);
        args.putBoolean(ARG_SHOW_WATCH_AD, showWatchAd);
        setArguments(args);
    }

    public void setOnWatchAdClickListener(View.OnClickListener listener) {
        this.onWatchAdClickListener = listener;
    }

    public void setOnUpgradeClickListener(View.OnClickListener listener) {
        this.onUpgradeClickListener = listener;
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = DialogFreeChatConfirmBinding.inflate(inflater, container, false);
        // An empty bundle stands in for missing arguments. Title and content become null, and both
        // buttons stay hidden because getBoolean defaults to false.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        CharSequence title = args.getCharSequence(ARG_TITLE);
        // The title view is hidden for a null or empty title. For example, new
        // FreeChatConfirmDialog("", text, true, false) shows only the content and the upgrade
        // button.
        binding.tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        binding.tvTitle.setText(title);
        binding.tvContent.setText(args.getCharSequence(ARG_CONTENT));
        binding.btnUpgrade.setVisibility(args.getBoolean(ARG_SHOW_UPGRADE) ? View.VISIBLE : View.GONE);
        binding.btnWatchAd.setVisibility(args.getBoolean(ARG_SHOW_WATCH_AD) ? View.VISIBLE : View.GONE);
        // The fields are read at click time, so listeners set after the view is built still take
        // effect.
        binding.btnWatchAd.setOnClickListener(v -> {
            if (onWatchAdClickListener != null) {
                onWatchAdClickListener.onClick(v);
            }
        });
        binding.btnUpgrade.setOnClickListener(v -> {
            if (onUpgradeClickListener != null) {
                onUpgradeClickListener.onClick(v);
            }
        });
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireActivity throws when the fragment is detached; there is no application-context
        // fallback here.
        return new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
    }
}
