/*
 * Glide target wrapper that reports download progress for the current model. onLoadStarted
 * registers it with OkHttpProgressGlideModule under the model's string key. Each end of a load
 * (cleared, ready or failed) unregisters it and calls onLoadFinished. Incoming progress is sorted
 * into unknown size, fully loaded or partial updates for subclasses. load clears any earlier Glide
 * request on this target before setting the new model, so the next start registers under the new
 * key.
 */
package com.mingle.twine.utils.mediaviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

abstract public class BaseProgressTarget<T, Z> extends WrappingTarget<Z> implements OkHttpProgressGlideModule.UIProgressListener {
    /**
     * Starts true, so progress that arrives outside a registered load is dropped.
     */
    private boolean progressIgnored = true;
    private Object model;

    public BaseProgressTarget(Target<Z> target) {
        this(null, target);
    }

    public BaseProgressTarget(Object model, Target<Z> target) {
        super(target);
        this.model = model;
    }

    private void unregisterListener() {
        progressIgnored = true;
        // The key is taken from the current model before the model is cleared, so it matches the
        // one registered in onLoadStarted.
        Object model = this.model;
        onLoadFinished();
        OkHttpProgressGlideModule.removeListener(toKey(model));
        this.model = null;
    }

    private void registerListener() {
        OkHttpProgressGlideModule.addListener(toKey(model), this);
        progressIgnored = false;
        // Initialize the progress.
        onProgress(0, Long.MAX_VALUE);
    }

    /**
     * The module looks listeners up by the request URL's string, so this key gets progress only
     * when the model's string form equals that URL.
     */
    protected String toKey(Object model) {
        return String.valueOf(model);
    }

    @Override
    public float getGranularity() {
        return 1f;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        unregisterListener();
        super.onLoadCleared(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        unregisterListener();
        super.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        registerListener();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Unregistering is posted to the main thread, so here it runs after super.onLoadFailed,
        // unlike the other end callbacks.
        new Handler(Looper.getMainLooper()).post(this::unregisterListener);
        super.onLoadFailed(errorDrawable);
    }

    protected abstract void onLoadFinished();

    protected abstract void onUnknownSize();

    protected abstract void onFullyLoaded();

    protected abstract void onProgressUpdate(long downloaded, long total);

    public final void load(Context context, Object model) {
        // Errors from clearing are printed and ignored, so the new model is set even if the old
        // request could not be cleared.
        try {
            Glide.with(context)
                    .clear(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.model = model;
    }

    @Override
    public void onProgress(long downloaded, long total) {
        if (progressIgnored)
            return;

        // Long.MAX_VALUE is the value registerListener sends, so each load begins with
        // onUnknownSize; a read of 500 of 500 bytes goes to onFullyLoaded.
        if (total == Long.MAX_VALUE) {
            onUnknownSize();
        } else if (downloaded == total) {
            onFullyLoaded();
        } else {
            onProgressUpdate(downloaded, total);
        }
    }
}
