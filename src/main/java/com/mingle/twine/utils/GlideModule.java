/*
 * App-wide Glide configuration that sizes the memory cache and the bitmap pool at a fifth of
 * Glide's computed defaults, and makes RGB_565 decoding without hardware bitmaps the default for
 * requests.
 */
package com.mingle.twine.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
	
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
	}
	
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		
		if (context == null || builder == null) return;
		MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
		
		int sizeCalculatorMemoryCacheSize = calculator.getMemoryCacheSize();
		// For example, a computed pool of 40 MB becomes 8 MB.
		int sizeCalculatorBitmapPoolSize = (int) (calculator.getBitmapPoolSize() * 0.2);
		
		builder.setMemoryCache(new LruResourceCache((int) (0.2 * sizeCalculatorMemoryCacheSize)));
		
		if (sizeCalculatorBitmapPoolSize > 0) {
			builder.setBitmapPool(new LruBitmapPool(sizeCalculatorBitmapPoolSize));
		} else {
			// A pool size that truncates to zero falls back to an adapter that keeps no bitmaps.
			builder.setBitmapPool(new BitmapPoolAdapter());
		}
		
		// RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha. Hardware bitmaps are
		// disallowed because they cannot be drawn onto a software Canvas, which BlurTransformation
		// does.
		builder.setDefaultRequestOptions((RequestOptions) new RequestOptions()
				.disallowHardwareConfig()
				.format(DecodeFormat.PREFER_RGB_565));
	}
}
