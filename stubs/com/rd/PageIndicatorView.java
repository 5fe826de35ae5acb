// Stand-in for PageIndicatorView (com.rd.PageIndicatorView, romandanylyk's page indicator; not served): the members the app calls.
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

public class PageIndicatorView extends View {

    @ColorInt
    private int selectedColor;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour of the dot of the selected page. */
    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        invalidate();
    }
}
