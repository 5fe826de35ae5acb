/*
 * Hosts the emoji picker fragment inside this layout and passes it an emoji click listener. The
 * listener is kept in a field, so it may be set before or after addEmojiFragment, and whichever
 * call runs once the fragment exists hands it over.
 */
package com.mingle.sticker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.mingle.sticker.adapters.emoji.EmojiAdapter;
import com.mingle.sticker.fragments.emoji.EmojiFragment;

public class StickerFrame extends ConstraintLayout {

    private EmojiFragment emojiFragment;
    private EmojiAdapter.OnEmojiconClickedListener emojiconClickedListener;

    public StickerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmojiFragment() {
        final Context context = getContext();
        if (context instanceof AppCompatActivity) {
            final FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            emojiFragment = new EmojiFragment();
            // This view's own id serves as the fragment container, so the frame must have an id
            // set; commitAllowingStateLoss lets the add go through even after the activity has
            // saved its state.
            fm.beginTransaction().add(getId(), emojiFragment, EmojiFragment.class.getName()).commitAllowingStateLoss();
        }

        if (emojiFragment != null) {
            emojiFragment.setOnEmojiconClickedListener(emojiconClickedListener);
        }
    }

    public void setOnEmojiconClickedListener(EmojiAdapter.OnEmojiconClickedListener listener) {
        emojiconClickedListener = listener;
        if (emojiFragment != null) {
            emojiFragment.setOnEmojiconClickedListener(listener);
        }
    }
}
