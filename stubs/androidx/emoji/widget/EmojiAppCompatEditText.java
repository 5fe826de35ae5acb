// Stand-in for androidx.emoji's androidx.emoji.widget.EmojiAppCompatEditText (not served): appcompat's
// AppCompatEditText already processes emoji through emoji2, so it hands on to that.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiAppCompatEditText extends AppCompatEditText {
    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
