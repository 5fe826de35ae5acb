/*
 * Colours views from drawable and colour resources or theme attributes. tintImageView,
 * setTintedBackground and getTintedDrawable all go through tint, which loads the drawable,
 * optionally mutates it, wraps it and sets one colour. The last two always mutate and resolve a
 * colour resource first. setTint instead puts a tint list on the view itself and leaves the
 * drawable alone.
 */
package com.mingle.global.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * Tints drawables, images and backgrounds, and reads theme colours.
 */
public final class ThemeUtil {
    private ThemeUtil() {
    }

    public static int getColorFromAttr(Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // With references resolved, the attribute yields either a colour resource id, which is
        // read through ContextCompat, or a literal colour held in data. An attribute the theme
        // lacks leaves both at zero, giving colour 0.
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    /**
     * With mutate the drawable gets its own state, so other users of the same resource keep
     * their colour.
     */
    public static void tintImageView(ImageView imageView, @DrawableRes int drawableRes, @ColorInt int color, boolean mutate) {
        Drawable drawable = tint(imageView.getContext(), drawableRes, color, mutate);
        imageView.setImageDrawable(drawable);
    }

    public static void setTintedBackground(View view, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Context context = view.getContext();
        view.setBackground(tint(context, drawableRes, ContextCompat.getColor(context, colorRes), true));
    }

    /**
     * An ImageView gets its image tinted, any other view its background.
     */
    public static void setTint(View view, @ColorInt int color) {
        // The single colour applies to every view state, so pressed or disabled states show the
        // same tint.
        ColorStateList tint = ColorStateList.valueOf(color);
        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, tint);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        return tint(context, drawableRes, ContextCompat.getColor(context, colorRes), true);
    }

    private static Drawable tint(Context context, @DrawableRes int drawableRes, @ColorInt int color, boolean mutate) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            // A missing drawable gives null, which the callers pass on, so the image or background
            // ends up cleared.
            return null;
        }
        // Callers must use the drawable that wrap returns, since that is the one DrawableCompat
        // tints.
        drawable = DrawableCompat.wrap(mutate ? drawable.mutate() : drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
