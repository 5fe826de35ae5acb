// Stand-in for PlaceHolderView's com.mindorks.placeholderview.ViewBinder (library not served by any registry).
package com.mindorks.placeholderview;

import android.view.View;

/**
 * Binds one resolver to the view inflated from its layout. The swipe stack finds the binder of a
 * resolver by its nested class name and creates it with the resolver.
 */
public abstract class ViewBinder<T, V extends View> {
    private final int layoutId;
    private final boolean nullable;
    private T resolver;
    private T animationResolver;

    protected ViewBinder(T resolver, int layoutId, boolean nullable) {
        this.resolver = resolver;
        this.animationResolver = resolver;
        this.layoutId = layoutId;
        this.nullable = nullable;
    }

    /** Binds the views, the clicks and the position, then lets the resolver fill the views. */
    protected void bindView(V view, int position) {
        bindViewPosition(resolver, position);
        bindViews(resolver, view);
        bindClick(resolver, view);
        bindLongClick(resolver, view);
        resolveView(resolver);
    }

    protected abstract void bindViewPosition(T resolver, int position);

    protected abstract void bindViews(T resolver, V view);

    protected abstract void resolveView(T resolver);

    protected abstract void recycleView();

    protected abstract void bindClick(T resolver, V view);

    protected abstract void bindLongClick(T resolver, V view);

    protected abstract void unbind();

    protected T getResolver() {
        return resolver;
    }

    protected void setResolver(T resolver) {
        this.resolver = resolver;
    }

    protected void setAnimationResolver(T animationResolver) {
        this.animationResolver = animationResolver;
    }

    protected boolean isNullable() {
        return nullable;
    }

    protected int getLayoutId() {
        return layoutId;
    }
}
