/*
 * Supplies a ViewPager with one ImageView per URL. Each page is built on demand, added to the
 * pager and returned as its own key, then removed when the pager drops it. All pages share the
 * same scale type, content description and listeners, and each loads its URL through GlideUtil.
 */
package com.mingle.twine.views.customviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.mingle.global.utils.GlideUtil;

import java.util.List;

/**
 * Pages through photos given by URL, one full-page image each. Taps and long presses on a photo
 * go to the given listeners (either may be null).
 */
public class PhotoViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> photoUrls;
    private final String contentDescription;
    private final View.OnClickListener onPhotoClickListener;
    private final View.OnLongClickListener onPhotoLongClickListener;
    private final ImageView.ScaleType scaleType;

    public PhotoViewPagerAdapter(Context context, List<String> photoUrls, String contentDescription, View.OnClickListener onPhotoClickListener, View.OnLongClickListener onPhotoLongClickListener, ImageView.ScaleType scaleType) {
        this.context = context;
        this.photoUrls = photoUrls;
        this.contentDescription = contentDescription;
        this.onPhotoClickListener = onPhotoClickListener;
        this.onPhotoLongClickListener = onPhotoLongClickListener;
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return photoUrls != null ? photoUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key returned by instantiateItem, so comparing references is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        imageView.setContentDescription(contentDescription);
        imageView.setOnClickListener(onPhotoClickListener);
        imageView.setOnLongClickListener(onPhotoLongClickListener);
        // Each page fills the whole pager in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = photoUrls.get(position);
        // The page is returned without waiting for the image request made through GlideUtil.
        GlideUtil.withRequestManager(context, requestManager -> requestManager.load(url).into(imageView));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view instantiateItem added, because that view is also the key object.
        container.removeView((View) object);
    }
}
