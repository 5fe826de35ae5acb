package com.mingle.twine.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AutofitHelper {
	private TextView textView;
	
	private TextPaint textPaint;
	
	private ArrayList<OnTextSizeChangeListener> listeners;
	
	private float minTextSize;
	private float maxTextSize;
	private float precision;
	private int maxLines;
	/**
	 * Guards against reacting to size changes made by this helper itself.
	 */
	private boolean isAutofitting;
	
	public AutofitHelper() {
	}
	
	/**
	 * Reduce the text size for textView until it fits within its bounds.
	 */
	private void performAutofit() {
		// Captured before resizing so listeners get both the old and new sizes.
		float initialTextSize = textView.getTextSize();
		
		isAutofitting = true;
		resizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
		isAutofitting = false;
		
		float finalTextSize = textView.getTextSize();
		if (finalTextSize != initialTextSize) {
			notifyTextSizeChanged(finalTextSize, initialTextSize);
		}
	}
	
	/**
	 * Resize the text size to fit the view's available width
	 *
	 * @param minTextSize The minimum text size to use
	 * @param maxTextSize The maximum text size to use
	 * @param precision   How much precision to use to reach the target text size
	 */
	private static void resizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
		// A non-positive or unbounded line limit means there is no height constraint to fit.
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			// Don't auto-size since there's no limit on lines.
			return;
		}
		
		// A view not yet laid out has zero width; resizing waits for a later layout pass.
		int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		
		if (targetWidth <= 0) {
			return;
		}
		
		CharSequence text = textView.getText();
		
		TransformationMethod method = textView.getTransformationMethod();
		if (method != null) {
			// Measures the displayed form, for example masked password characters, not the raw
			// text.
			text = method.getTransformation(text, textView);
		}
		
		Context context = textView.getContext();
		Resources resources;
		if (context == null) {
			resources = Resources.getSystem();
		} else {
			resources = context.getResources();
		}
		
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		
		// Copies the view's paint so measuring never changes the paint used for drawing.
		textPaint.set(textView.getPaint());
		textPaint.setTextSize(maxTextSize);
		
		float size = maxTextSize;
		// Decrease the text size until it fits
		if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
				|| getLineCount(text, textPaint, size, targetWidth, displayMetrics) > maxLines) {
			// The search starts from zero, not from the minimum size; the minimum is applied
			// afterwards.
			size = findTextSize(text, textPaint, targetWidth, maxLines, 0f, maxTextSize, precision, displayMetrics);
		}
		
		// Check minimum size
		if (size < minTextSize) {
			size = minTextSize;
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	/**
	 * Recursive binary search to find the best size for the text
	 *
	 * @param low       The lower bound of the searched text size
	 * @param high      The upper bound of the searched text size
	 * @param precision How close we have to be to the actual size before it is considered a match.
	 */
	private static float findTextSize(CharSequence text, TextPaint textPaint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
		// Halves the range each call; for example 0 to 40 tries 20, then 10 or 30, until the range
		// narrows below precision.
		float size = (low + high) / 2f;
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
		StaticLayout layout = null;
		float maxLineWidth = 0;
		int lineCount = 1;
		
		// Single-line text skips building a layout, so the line count stays 1.
		if (maxLines != 1) {
			layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}
		
		if (lineCount > maxLines) {
			// Returns the lower bound, which is the last size known not to overflow.
			if ((high - low) < precision) {
				return low;
			} else {
				return findTextSize(text, textPaint, targetWidth, maxLines, low, size, precision, displayMetrics);
			}
		} else if (lineCount < maxLines) {
			return findTextSize(text, textPaint, targetWidth, maxLines, size, high, precision, displayMetrics);
		} else if (maxLines == 1) {
			maxLineWidth = textPaint.measureText(text, 0, text.length());
		} else {
			for (int i = 0; i < lineCount; i++) {
				if (layout.getLineWidth(i) > maxLineWidth) {
					maxLineWidth = layout.getLineWidth(i);
				}
			}
		}
		
		// Once the range is narrower than precision the lower bound is kept even when the current
		// size fits exactly.
		if ((high - low) < precision) {
			return low;
		} else if (maxLineWidth > targetWidth) {
			return findTextSize(text, textPaint, targetWidth, maxLines, low, size, precision, displayMetrics);
		} else if (maxLineWidth < targetWidth) {
			return findTextSize(text, textPaint, targetWidth, maxLines, size, high, precision, displayMetrics);
		} else {
			return size;
		}
	}
	
	private static int getLineCount(CharSequence text, TextPaint textPaint, float size, float width, DisplayMetrics displayMetrics) {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
		StaticLayout layout = new StaticLayout(text, textPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}
	
	private void notifyTextSizeChanged(float newTextSize, float oldTextSize) {
		if (listeners != null) {
			for (OnTextSizeChangeListener listener : listeners) {
				listener.onTextSizeChange(newTextSize, oldTextSize);
			}
		}
	}

	private class AutofitTextWatcher implements TextWatcher {
		
		AutofitHelper autofitHelper;
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			autofitHelper.performAutofit();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	private class AutofitOnLayoutChangeListener implements View.OnLayoutChangeListener {
		
		AutofitHelper autofitHelper;
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			autofitHelper.performAutofit();
		}
		
	}
	
	/**
	 * Interface definition for a callback to be invoked when the text size changes because of autofitting.
	 */
	public interface OnTextSizeChangeListener {
		
		/**
		 * Called after the text size has changed due to the view autofitting its text.
		 *
		 * @param textSize    The new text size of the TextView in pixels.
		 * @param previousSize The previous text size of the TextView in pixels.
		 */
		void onTextSizeChange(float textSize, float previousSize);

	}
}
