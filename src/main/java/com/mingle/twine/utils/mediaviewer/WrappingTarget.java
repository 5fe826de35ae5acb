/*
 * Forwards every Glide Target call unchanged to the wrapped target, which holds the real state:
 * size requests, load events, the stored request and lifecycle calls. Because each method is a
 * plain delegation, a subclass can override one call and still reach the original through the
 * protected field.
 */
package com.mingle.twine.utils.mediaviewer;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Target that hands every call on to the wrapped target, so subclasses can add to single calls.
 */
public class WrappingTarget<Z> implements Target<Z> {
    /**
     * The delegate that every call ends in. It is protected so that an overriding method can still
     * call it.
     */
    protected final Target<Z> target;

    public WrappingTarget(Target<Z> target) {
        this.target = target;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
        target.removeCallback(cb);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        target.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        target.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
    }

    @Override
    public Request getRequest() {
        // The request is read from the wrapped target, so the wrapper and the wrapped target
        // report the same request.
        return target.getRequest();
    }

    @Override
    public void setRequest(Request request) {
        // Stored only on the wrapped target. The wrapper keeps no copy.
        target.setRequest(request);
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
