/*
 * Rounded image view that forces a square measured size. onMeasure chooses the side from the width
 * or height spec, and onSizeChanged passes the width as both sizes to the superclass.
 */
package com.mingle.global.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class SquareRoundedImageView extends RoundedImageView {
    public SquareRoundedImageView(Context context) {
        super(context);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // && binds tighter than ||, so width wins when only the width is exact, or whenever the
        // width is smaller: AT_MOST 300 wide by 500 tall gives 300×300.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY || widthSize < heightSize)
        {
            setMeasuredDimension(widthSize, widthSize);
        }
        else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY)
        {
            setMeasuredDimension(heightSize, heightSize);
        }
        else
        {
            // Reached when both specs are exact or neither is, with width at least height; a zero
            // height falls back to a square of the width, and otherwise super measures normally,
            // so two unequal exact sizes are kept.
            if(heightSize == 0) {
                setMeasuredDimension(widthSize, widthSize);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Passing w as the height makes the superclass's size handling act as if the view were
        // square.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
