/*
 * Inflates an eight-column grid of the People emoji set and forwards taps through a listener kept
 * on the fragment. The listener is held in a field and handed to each new adapter in onCreateView.
 * That way it carries over when the view is recreated and can be set before or after the view
 * exists.
 */
package com.mingle.sticker.fragments.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mingle.sticker.adapters.emoji.EmojiAdapter;
import com.mingle.sticker.databinding.EmojiFragmentBinding;

import hani.momanii.supernova_emoji_library.emoji.People;

import java.util.Arrays;

/**
 * The emoji grid shown in the sticker frame; a listener set before the view exists is applied
 * when it is created.
 */
public class EmojiFragment extends Fragment {
    private EmojiAdapter adapter;
    private EmojiAdapter.OnEmojiconClickedListener onEmojiconClickedListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final EmojiFragmentBinding binding = EmojiFragmentBinding.inflate(inflater, container, false);
        // A new adapter is made each time the view is created; Arrays.asList wraps People.DATA
        // without copying it.
        adapter = new EmojiAdapter(Arrays.asList(People.DATA));
        adapter.setOnEmojiconClickedListener(onEmojiconClickedListener);
        binding.rvEmoji.setLayoutManager(new GridLayoutManager(inflater.getContext(), 8));
        binding.rvEmoji.setAdapter(adapter);
        return binding.getRoot();
    }

    public void setOnEmojiconClickedListener(EmojiAdapter.OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
        // The adapter is null until the first onCreateView, and the stored field covers that case.
        if (adapter != null) {
            adapter.setOnEmojiconClickedListener(listener);
        }
    }
}
