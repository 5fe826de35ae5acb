/*
 * Loads one or two images as bitmaps through Glide and calls a listener when they finish, counting
 * success, failure and clearing alike as finished. preload reports after its single image, while
 * preloadPair reports only once both flags are set, through notifyIfLoaded. The bitmaps themselves
 * are not kept; only the finished flags change. The listener is read at callback time, so it must
 * be set before a load ends to be called.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mingle.global.utils.GlideUtil;

public class PreloadHiResource {
    /**
     * The flags are never reset, so reusing an instance for a second pair can notify as soon as
     * either new load ends, and preload also sets primaryLoaded.
     */
    private boolean primaryLoaded;
    private boolean secondaryLoaded;
    private OnLoadedListener onLoadedListener;

    private void preloadPrimary(String url, RequestManager requestManager) {
        requestManager.asBitmap().load(url)
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        primaryLoaded = true;
                        notifyIfLoaded();
                }

                // A cleared request also counts as done, so clearing does not leave the pair
                // waiting.
                @Override
                public void onLoadCleared(Drawable placeholder) {
                        primaryLoaded = true;
                        notifyIfLoaded();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                        primaryLoaded = true;
                        notifyIfLoaded();
                }
            });
    }

    private void preloadSecondary(String url, RequestManager requestManager) {
        requestManager.asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    secondaryLoaded = true;
                    notifyIfLoaded();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                    secondaryLoaded = true;
                    notifyIfLoaded();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                    secondaryLoaded = true;
                    notifyIfLoaded();
            }
        });
    }

    /**
     * Unlike the pair loads, each terminal callback notifies directly without checking
     * secondaryLoaded.
     */
    private void preloadSingle(final String url, RequestManager requestManager) {
        requestManager.asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                primaryLoaded = true;
                if (onLoadedListener != null) {
                    onLoadedListener.onLoaded();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                primaryLoaded = true;
                if (onLoadedListener != null) {
                    onLoadedListener.onLoaded();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                primaryLoaded = true;
                if (onLoadedListener != null) {
                    onLoadedListener.onLoaded();
                }
            }
        });
    }

    /**
     * Called from every pair callback, so the listener fires from whichever load ends second, and
     * again from any later terminal callback once both flags are set.
     */
    private void notifyIfLoaded() {
        if (primaryLoaded && secondaryLoaded && onLoadedListener != null) {
            onLoadedListener.onLoaded();
        }
    }

    /**
     * Loading starts inside the GlideUtil callback, using the RequestManager it supplies for the
     * context.
     */
    public void preload(Context context, String url) {
        GlideUtil.withRequestManager(context, requestManager -> preloadSingle(url, requestManager));
    }

    /**
     * Each URL gets its own request, so the two loads run independently and may finish in either
     * order.
     */
    public void preloadPair(Context context, String primaryUrl, String secondaryUrl) {
        GlideUtil.withRequestManager(context, requestManager -> preloadPrimary(primaryUrl, requestManager));
        GlideUtil.withRequestManager(context, requestManager -> preloadSecondary(secondaryUrl, requestManager));
    }

    public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    public interface OnLoadedListener {
        void onLoaded();
    }
}
