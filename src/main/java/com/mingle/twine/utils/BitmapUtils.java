/*
 * Loads a drawable resource through Glide and applies it as the background of any View, not as an
 * image source, by using a custom target instead of into(ImageView).
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mingle.global.utils.GlideUtil;

public class BitmapUtils {
	public static void loadImage(Context context, View imageView, int resId) {
		GlideUtil.withRequestManager(context, requestManager -> requestManager.load(resId).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				// Runs only once Glide has decoded the resource; a failed load leaves the
				// background unchanged.
				imageView.setBackground(resource);
			}
		}));
	}
}
