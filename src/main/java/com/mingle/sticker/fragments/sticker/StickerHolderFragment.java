/*
 * Takes a Giphy base URL and key as arguments and hands the inflated input bar to a callback. Only
 * when both values are non-empty is the shared GiphyManagement repository initialised; otherwise
 * it is left as it was. The callback lives only in a field set by newInstance, so an instance
 * created any other way notifies nobody in onViewCreated.
 */
package com.mingle.sticker.fragments.sticker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mingle.sticker.GiphyManagement;
import com.mingle.sticker.databinding.StickerHolderFragmentBinding;
import com.mingle.sticker.widget.StickerInputBar;

/**
 * Hosts the input bar. The Giphy repository is set up in onCreate, before the bar inflates and
 * checks whether Giphy is available; the listener gets the bar once the view exists.
 */
public class StickerHolderFragment extends Fragment {
    private static final String ARG_GIPHY_BASE_URL = "giphy_base_url";
    private static final String ARG_GIPHY_KEY = "giphy_key";

    private OnInputBarReadyListener onInputBarReadyListener;
    private StickerHolderFragmentBinding binding;

    public static StickerHolderFragment newInstance(OnInputBarReadyListener listener,
                                                    String giphyBaseUrl, String giphyKey) {
        final StickerHolderFragment fragment = new StickerHolderFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_GIPHY_BASE_URL, giphyBaseUrl);
        args.putString(ARG_GIPHY_KEY, giphyKey);
        fragment.setArguments(args);
        // Stored on the instance rather than in the Bundle, so it belongs to this object only.
        fragment.onInputBarReadyListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // TextUtils.isEmpty treats null and "" alike, so a missing URL or key skips initialisation
        // and whatever GiphyManagement already holds stays in place.
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_GIPHY_BASE_URL))
                && !TextUtils.isEmpty(args.getString(ARG_GIPHY_KEY))) {
            GiphyManagement.getInstance().initRepository(args.getString(ARG_GIPHY_BASE_URL),
                    args.getString(ARG_GIPHY_KEY));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = StickerHolderFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView has returned, so binding and its inputBar already
        // exist here.
        if (onInputBarReadyListener != null) {
            onInputBarReadyListener.onInputBarReady(binding.inputBar);
        }
    }

    public interface OnInputBarReadyListener {
        void onInputBarReady(StickerInputBar stickerInputBar);
    }
}
