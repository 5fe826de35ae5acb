/*
 * A Glide bitmap transformation that shrinks the source by an integer down-sampling factor and
 * then blurs it with a native stack blur. The working bitmap is taken from the bitmap pool when
 * possible, and the result is returned wrapped as a pool-backed resource.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.mingle.global.utils.Log;

import java.security.MessageDigest;

import net.qiujuer.genius.blur.StackBlur;

public class BlurTransformation implements Transformation<Bitmap> {
	private final BitmapPool bitmapPool;
	private final int radius;
	
	// Down sample to reduce the size of the bitmap and improve performance.
	// The lower the sample, the better the quality but perf suffers.
	private final int downSampling;
	
	/**
	 * A downSampling of 1 keeps the output at the source's full pixel size.
	 */
	public BlurTransformation(Context context, int radius) {
		this(context, Glide.get(context).getBitmapPool(), radius, 1);
	}
	
	public BlurTransformation(
			Context context, BitmapPool bitmapPool, int radius, int downSampling) {
		this.bitmapPool = bitmapPool;
		this.radius = radius;
		this.downSampling = downSampling;
	}
	
	@Override
	public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int width, int height) {
		
		// The requested width and height are not used; the output size depends only on the source
		// bitmap and the factor.
		Bitmap bitmap = resource.get();
		// Integer division: a 1080x720 source with downSampling 4 gives 270x180, and a factor of 0
		// throws ArithmeticException.
		int scaledWidth = bitmap.getWidth() / downSampling;
		int scaledHeight = bitmap.getHeight() / downSampling;
		
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap scaledBmp = bitmapPool.get(scaledWidth, scaledHeight, config);
		if (scaledBmp == null) {
			scaledBmp = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
		}
		
		Canvas canvas = new Canvas(scaledBmp);
		// Scaling the canvas by 1/downSampling draws the whole source into the smaller bitmap; the
		// filter flag smooths the reduced pixels.
		canvas.scale(1 / (float) downSampling, 1 / (float) downSampling);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		try {
			// If the native blur throws, the scaled but unblurred bitmap is returned instead.
			scaledBmp = StackBlur.blurNatively(scaledBmp, radius, true);
		} catch (Throwable e) {
			Log.debugThrowable(e);
		}
		
		return BitmapResource.obtain(scaledBmp, bitmapPool);
	}
	
	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// Nothing is written to the cache key
	}
}
