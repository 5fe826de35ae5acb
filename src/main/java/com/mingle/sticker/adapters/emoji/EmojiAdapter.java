/*
 * Shows a list of Emojicon values as centred text cells, each a TextView built in code rather than
 * inflated, and reports taps to one optional listener. onCreateViewHolder attaches the click
 * handler once per holder, and onBindViewHolder only swaps the text, so a recycled holder reports
 * whatever item it is bound to when tapped. The list passed to the constructor is the one that is
 * read, and its size gives the item count.
 */
package com.mingle.sticker.adapters.emoji;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

import java.util.List;

/**
 * Grid of emoji, one TextView a cell; a click hands the cell's Emojicon to the listener.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
    private final List<Emojicon> emojicons;
    /**
     * May stay null, and taps are then ignored; it is read at tap time, so setting it after
     * holders exist still takes effect.
     */
    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiAdapter(List<Emojicon> emojicons) {
        this.emojicons = emojicons;
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        // The value is in sp, TextView's default unit, so the emoji scale with the user's font
        // size.
        textView.setTextSize(26f);
        final EmojiViewHolder holder = new EmojiViewHolder(textView);
        textView.setOnClickListener(v -> {
            // The position is looked up at tap time instead of being captured here, because this
            // holder is later rebound to other items; NO_POSITION means it has no current item and
            // the tap is dropped.
            final int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && onEmojiconClickedListener != null) {
                onEmojiconClickedListener.onEmojiconClicked(emojicons.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        holder.textView.setText(emojicons.get(position).getEmoji());
    }

    @Override
    public int getItemCount() {
        return emojicons.size();
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        EmojiViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
