/*
 * A horizontal tab bar that puts one bold label per text into a row, all at the width of the
 * widest label, over a plain view that slides and resizes to mark the selected tab. Sizes, colors,
 * drawables and labels come from XML attributes read once at construction. setTexts rebuilds every
 * child, and setSelectedItem relies on the label array and indicator view it creates. Clicking a
 * label selects it and then passes its index to the optional listener.
 */
package com.mingle.global.widgets;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.global.R;

public class AnimatedTabBarIndicator extends RelativeLayout implements View.OnClickListener {
    /**
     * Labels built by setTexts, indexed by tab position; each view's tag holds that same index.
     */
    private TextView[] textViews;
    private Drawable background;
    private Drawable selectedBackround;

    private CharSequence[] texts;

    private int selectedTextColor;
    private int unselectedTextColor;
    private int textSize;
    private int viewHeight;
    private int minItemWidth;
    private int currentSelectedItem;
    private int animationDuration;
    private OnTabSelected onTabSelected;
    /**
     * Indicator drawn behind the labels; setTexts adds it before the label row so the row is drawn
     * on top.
     */
    private View animation;

    public AnimatedTabBarIndicator(Context context) {
        super(context);
        initView(context, null);
    }

    public AnimatedTabBarIndicator(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public AnimatedTabBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Without an AttributeSet nothing is read, so every field keeps its Java default: null
     * drawables and texts, and zero sizes, colors and duration.
     */
    private void getAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.AnimatedTabBarIndicator);
            background = typedArray.getDrawable(R.styleable.AnimatedTabBarIndicator_tabBackground);
            selectedBackround = typedArray.getDrawable(R.styleable.AnimatedTabBarIndicator_selectedBackground);
            // The fallback 0x000000 has a zero alpha byte, so a missing color attribute gives
            // transparent black.
            selectedTextColor = typedArray.getColor(R.styleable.AnimatedTabBarIndicator_selectedTextColor, 0x000000);
            unselectedTextColor = typedArray.getColor(R.styleable.AnimatedTabBarIndicator_unselectedTextColor, 0x000000);
            textSize = typedArray.getDimensionPixelSize(R.styleable.AnimatedTabBarIndicator_textSize, 0);
            texts = typedArray.getTextArray(R.styleable.AnimatedTabBarIndicator_texts);
            viewHeight = typedArray.getDimensionPixelSize(R.styleable.AnimatedTabBarIndicator_viewHeight, 0);
            minItemWidth = typedArray.getDimensionPixelSize(R.styleable.AnimatedTabBarIndicator_minItemWidth, 0);
            animationDuration = typedArray
                    .getInt(R.styleable.AnimatedTabBarIndicator_animationDuration, 0);
            // Recycling returns the TypedArray to its pool, so it must not be read after this
            // line.
            typedArray.recycle();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attributes must be read first because setTexts uses the height, text size, colors and
        // drawables they set.
        getAttrs(attrs);
        setTexts(context, texts);
    }

    public int getCurrentSelectedItem() {
        return currentSelectedItem;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onClick(View view) {
        // The tag is the Integer index set in setTexts, unboxed here.
        setSelectedItem((int) view.getTag());
        if (onTabSelected != null) onTabSelected.onTabSelected((int) view.getTag());
    }

    public void setListener(OnTabSelected onTabSelected) {
        this.onTabSelected = onTabSelected;
    }

    /**
     * Expects selected in [0, textViews.length). Moves the indicator to the label's x over
     * animationDuration ms and animates its width from its current value to the label's width.
     */
    public void setSelectedItem(int selected) {
        currentSelectedItem = selected;
        TextView selectedView = textViews[selected];
        animation.setVisibility(VISIBLE);
        // Because every label has the same width, the x positions step by that width; with 120 px
        // cells, selecting tab 2 slides the indicator to x 240.
        animation.animate().x(selectedView.getX())
                .setDuration(animationDuration).start();
        // ViewPropertyAnimator cannot animate width, so a ValueAnimator rewrites the layout params
        // on every frame.
        ValueAnimator widthAnimation = ValueAnimator.ofInt(
                animation.getWidth(), selectedView.getWidth());
        // The lambda parameter shadows the field, so the field is reached as this.animation.
        widthAnimation.addUpdateListener(animation -> {
            int animationLayoutValue = (int) animation
                    .getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = this.animation.getLayoutParams();
            layoutParams.width = animationLayoutValue;
            this.animation.setLayoutParams(layoutParams);
        });
        widthAnimation.setDuration(animationDuration);
        widthAnimation.start();

        // Every label is reset before the chosen one is colored, so only one label shows the
        // selected color.
        for (TextView textView : textViews) {
            textView.setTextColor(unselectedTextColor);
        }

        selectedView.setTextColor(selectedTextColor);
    }

    /**
     * A null array leaves the current texts and views as they are; otherwise all children are
     * removed and rebuilt, so repeated calls do not stack views.
     */
    public void setTexts(Context context, CharSequence[] texts) {
        if ((texts != null)) {
            this.texts = texts;
            removeAllViews();
            setBackground(background);
            // The indicator starts zero wide and is widened to one cell once the widest label is
            // known.
            LayoutParams layoutParams = new LayoutParams(0, viewHeight);
            animation = new View(context);
            animation.setLayoutParams(layoutParams);
            if (selectedBackround != null)
                animation.setBackground(selectedBackround);
            addView(animation);
            // this.texts was just set from a non-null argument, so this check always passes.
            if (this.texts != null) {
                textViews = new TextView[this.texts.length];
                LinearLayout group = new LinearLayout(context);
                LayoutParams groupLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, viewHeight);
                group.setLayoutParams(groupLayoutParams);
                group.setOrientation(LinearLayout.HORIZONTAL);
                int largestWidth = 0;
                for (int i = 0; i < this.texts.length; i++) {
                    // Inflating with a null parent ignores the root's XML layout params;
                    // group.addView below supplies them.
                    TextView textView = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.animated_tab_item, null, false);
                    // textSize already holds pixels from getDimensionPixelSize, so the PX unit
                    // keeps it from being scaled again.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textView.setTextColor(unselectedTextColor);
                    textView.setText(this.texts[i]);
                    textView.setTag(i);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setOnClickListener(this);
                    if (minItemWidth != 0)
                        textView.setMinWidth(minItemWidth);
                    // A spec of 0 means UNSPECIFIED with size 0, giving the label's natural width,
                    // minWidth included. Labels of 80, 120 and 95 px give largestWidth 120.
                    textView.measure(0, 0);
                    int width = textView.getMeasuredWidth();
                    if (largestWidth < width)
                        largestWidth = width;
                    textViews[i] = textView;
                }
                for (TextView textView : textViews) {
                    // Each cell gets largestWidth, so three labels whose widest is 120 px make a
                    // 360 px row.
                    group.addView(textView, new LinearLayout.LayoutParams(largestWidth, viewHeight));
                }
                addView(group);
                for (TextView textView : textViews) {
                    textView.setTextColor(unselectedTextColor);
                }
                // Tab 0 starts highlighted, matching the indicator's starting position at the left
                // edge.
                textViews[0].setTextColor(selectedTextColor);
                // The same params object the indicator already holds is updated and set again so
                // the new width takes effect.
                layoutParams.width = largestWidth;
                animation.setLayoutParams(layoutParams);
            }
        }
    }

    public interface OnTabSelected {
        void onTabSelected(int position);
    }
}
