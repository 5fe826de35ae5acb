/*
 * Text view that shows a shortened copy of its text followed by an ellipsis and a tappable toggle
 * label, and on a tap shows the full text with an optional collapse label. Trim mode 1 cuts by
 * character count; mode 0 cuts at the end of a given line, which needs a laid-out Layout, so each
 * text change posts refreshMaxLineState 200 ms later to compute lineEndIndex and render again. The
 * caller's text is kept in a field, and every rendering is rebuilt from it through getTrimmedText.
 * The part before the label carries a second span that passes taps to an optional listener.
 */
package com.mingle.global.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.mingle.global.R;

import timber.log.Timber;

public class ReadMoreTextView extends AppCompatTextView {
	/**
	 * Its four characters count toward the cut position in line mode.
	 */
	private static final String ELLIPSIZE = "... ";
	private static final int INVALID_END_INDEX = -1;
	private static final int DEFAULT_TRIM_LINES = 3;
	private static final int RENDER_UI_DELAY = 200;
	private static final int TRIM_MODE_LINES = 0;
	private static final int TRIM_MODE_LENGTH = 1;
	private static final int DEFAULT_TRIM_LENGTH = 100;
	private static final boolean DEFAULT_SHOW_TRIM_EXPANDED_TEXT = true;

	private final ReadMoreClickableSpan viewMoreSpan;
	private final FullTextClickableSpan fullTextSpan;
	private final boolean showTrimExpandedText;
	private final int colorFullText;
	/**
	 * True while collapsed; the toggle span flips it.
	 */
	private boolean readMore = true;
	private int trimLines;
	private int trimLength;
	private int trimMode;
	/**
	 * Character offset where the last kept line ends, or -1 while unknown or when the text has too
	 * few lines.
	 */
	private int lineEndIndex;
	private int colorClickableText;
	/**
	 * The caller's undecorated text; super holds the decorated copy.
	 */
	private CharSequence text;
	private CharSequence trimExpandedText;
	private CharSequence trimCollapsedText;
	private BufferType bufferType;
	private ReadMoreTextView.OnReadMoreListener mOnReadMoreListener;

	public ReadMoreTextView(Context context) {
		this(context, null);
	}

	public ReadMoreTextView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView);

		trimLength = typedArray.getInt(R.styleable.ReadMoreTextView_trimLength, ReadMoreTextView.DEFAULT_TRIM_LENGTH);
		final int trimCollapsedTextId = typedArray.getResourceId(R.styleable.ReadMoreTextView_trimCollapsedText, R.string.read_more);
		final int trimExpandedTextId = typedArray.getResourceId(R.styleable.ReadMoreTextView_trimExpandedText, R.string.read_less);

		trimCollapsedText = getResources().getString(trimCollapsedTextId);
		trimExpandedText = getResources().getString(trimExpandedTextId);
		trimLines = typedArray.getInt(R.styleable.ReadMoreTextView_trimLines, ReadMoreTextView.DEFAULT_TRIM_LINES);

		colorClickableText = typedArray.getColor(R.styleable.ReadMoreTextView_colorClickableText, ContextCompat.getColor(context, R.color.read_more_clickable_text));
		colorFullText = typedArray.getColor(R.styleable.ReadMoreTextView_colorFullText, ContextCompat.getColor(context, R.color.read_more_full_text));

		showTrimExpandedText = typedArray.getBoolean(R.styleable.ReadMoreTextView_showTrimExpandedText,
				ReadMoreTextView.DEFAULT_SHOW_TRIM_EXPANDED_TEXT);
		trimMode = typedArray.getInt(R.styleable.ReadMoreTextView_trimMode, ReadMoreTextView.TRIM_MODE_LINES);
		typedArray.recycle();

		viewMoreSpan = new ReadMoreClickableSpan();
		fullTextSpan = new FullTextClickableSpan();

		onGlobalLayoutLineEndIndex();
		setText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		this.text = text;
		bufferType = type;
		lineEndIndex = ReadMoreTextView.INVALID_END_INDEX;
		onGlobalLayoutLineEndIndex();
		setText();
	}

	private CharSequence addClickableSpan(final SpannableStringBuilder builder, final CharSequence trimText) {
		// fullTextSpan covers everything before the trailing label and viewMoreSpan the label. For
		// "abc... More" (length 11) with label "More", the spans are 0–7 and 7–11; with an empty
		// label the second span has zero length.
		builder.setSpan(fullTextSpan, 0, builder.length() - trimText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(viewMoreSpan, builder.length() - trimText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private CharSequence getDisplayableText() {
		return getTrimmedText(text);
	}

	private CharSequence getTrimmedText(final @Nullable CharSequence text) {
		// In length mode only text longer than trimLength gets a toggle, and readMore decides
		// which form is shown.
		if (ReadMoreTextView.TRIM_MODE_LENGTH == trimMode && text != null && text.length() > trimLength) {
			if (readMore) {
				return updateCollapsedText();
			} else {
				return updateExpandedText();
			}
		}
		// Line mode does nothing until lineEndIndex is positive, that is after the delayed
		// refresh, and collapses only when the shown layout has more lines than trimLines.
		if (ReadMoreTextView.TRIM_MODE_LINES == trimMode && text != null && lineEndIndex > 0) {
			if (!readMore) {
				return updateExpandedText();
			} else {
				if (getLayout().getLineCount() > trimLines) {
					return updateCollapsedText();
				}
			}
		}
		// Fallback shows the whole text with only the full-text span. A null text throws here, and
		// setText catches it and shows the raw text instead.
		return addClickableSpan(new SpannableStringBuilder(text, 0, text.length()), "");
	}

	private void onGlobalLayoutLineEndIndex() {
		if (ReadMoreTextView.TRIM_MODE_LINES == trimMode) {
			// The delay gives the view time to lay out before line ends are read; the posted
			// Runnable runs on the UI thread.
			postDelayed(this::refreshMaxLineState, ReadMoreTextView.RENDER_UI_DELAY);
		}
	}

	private void refreshLineEndIndex() {
		try {
			// trimLines 0 keeps only the first line.
			if (trimLines == 0) {
				lineEndIndex = getLayout().getLineEnd(0);
			} else if (trimLines > 0 && getLineCount() >= trimLines) {
				lineEndIndex = getLayout().getLineEnd(trimLines - 1);
			} else {
				lineEndIndex = ReadMoreTextView.INVALID_END_INDEX;
			}
		} catch (Exception e) {
			Timber.d(e);
		}
	}

	public void refreshMaxLineState() {
		refreshLineEndIndex();
		setText();
	}

	/**
	 * Any failure while building the trimmed text falls back to the raw text. LinkMovementMethod
	 * is what makes ClickableSpan taps fire, and the transparent highlight hides the tap flash.
	 */
	private void setText() {
		try {
			super.setText(getDisplayableText(), bufferType);
			setMovementMethod(LinkMovementMethod.getInstance());
			setHighlightColor(Color.TRANSPARENT);
		} catch (Exception e) {
			Timber.e(e);
			super.setText(text, bufferType);
		}
	}

	private CharSequence updateCollapsedText() {
		// get collapse text
		int trimEndIndex = text.length();

		switch (trimMode) {
			case TRIM_MODE_LINES:
				// With lineEndIndex 120 and a 9-character label, 120 − (4 + 9 + 1) = 106, so 106
				// characters plus "... " and the label end within the kept lines.
				trimEndIndex = (lineEndIndex - (ReadMoreTextView.ELLIPSIZE.length() + trimCollapsedText.length() + 1));
				// When the kept lines are shorter than the suffix, it cuts at trimLength + 1
				// characters instead.
				if (trimEndIndex < 0) trimEndIndex = trimLength + 1;
				break;
			case TRIM_MODE_LENGTH:
				// trimLength 100 keeps 101 characters before "... ".
				trimEndIndex = trimLength + 1;
				break;
		}

		final SpannableStringBuilder displayText = new SpannableStringBuilder(text, 0, trimEndIndex)
				.append(ReadMoreTextView.ELLIPSIZE)
				.append(trimCollapsedText);

		return addClickableSpan(displayText, trimCollapsedText);
	}

	private CharSequence updateExpandedText() {
		if (showTrimExpandedText) {
            // The collapse label is added after a space; tapping it flips readMore back to
            // collapsed.
            final SpannableStringBuilder displayText = new SpannableStringBuilder(text, 0, text.length())
                    .append(" ")
                    .append(trimExpandedText);
            return addClickableSpan(displayText, trimExpandedText);
        }
		// Without a collapse label only the full-text span is added, so in this state nothing
		// toggles back.
		final SpannableStringBuilder builder = new SpannableStringBuilder(text, 0, text.length());
		return addClickableSpan(builder, "");
	}

	@SuppressWarnings("unused")
	public void setColorClickableText(final @ColorInt int colorClickableText) {
		// Applies at the next draw, since updateDrawState reads this field.
		this.colorClickableText = colorClickableText;
	}

	public void setOnReadMoreListener(final ReadMoreTextView.OnReadMoreListener onReadMoreListener) {
		mOnReadMoreListener = onReadMoreListener;
	}

	/**
	 * This setter and the trim-lines and trim-mode setters below do not render again; the new
	 * value applies at the next setText or toggle.
	 */
	public void setTrimCollapsedText(final CharSequence trimText) {
		trimCollapsedText = trimText;
	}

	public void setTrimExpandedText(final CharSequence trimText) {
		trimExpandedText = trimText;
	}

	public void setTrimLength(final int trimLength) {
		this.trimLength = trimLength;
		setText();
	}

	public void setTrimLines(final int trimLines) {
		this.trimLines = trimLines;
	}

	public void setTrimMode(final int trimMode) {
		this.trimMode = trimMode;
	}

	public interface OnReadMoreListener {
		void onFullTextReadMoreClick(ReadMoreTextView readMoreTextView);
	}

	private class ReadMoreClickableSpan extends ClickableSpan {

		@Override
		public void onClick(final View widget) {
			// Flips the state and rebuilds the display from the stored text.
			readMore = !readMore;
			setText();
		}

		@Override
		public void updateDrawState(@NonNull final TextPaint ds) {
			// Only the color is set and super is not called, so the label is not underlined.
			ds.setColor(colorClickableText);
		}
	}

	private class FullTextClickableSpan extends ClickableSpan {

		@Override
		public void onClick(final View widget) {
		    // Taps do nothing when no listener is set.
		    if(mOnReadMoreListener != null)
		        mOnReadMoreListener.onFullTextReadMoreClick(ReadMoreTextView.this);
		}

		@Override
		public void updateDrawState(@NonNull final TextPaint ds) {
			ds.setColor(colorFullText);
		}
	}
}
