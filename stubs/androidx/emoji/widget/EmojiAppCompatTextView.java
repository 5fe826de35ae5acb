// Stand-in for androidx.emoji's androidx.emoji.widget.EmojiAppCompatTextView (not served): appcompat's
// AppCompatTextView already processes emoji through emoji2, so it hands on to that.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {
    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
