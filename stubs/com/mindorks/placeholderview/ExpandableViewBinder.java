// Stand-in for PlaceHolderView's com.mindorks.placeholderview.ExpandableViewBinder (library not served by any registry).
package com.mindorks.placeholderview;

import android.view.View;

/** A binder for a card that can be expanded and collapsed by its toggle view. */
public abstract class ExpandableViewBinder<T, V extends View> extends ViewBinder<T, V> {
    private final boolean isParent;
    private boolean isExpanded;

    protected ExpandableViewBinder(T resolver, int layoutId, boolean nullable, boolean isParent, boolean isExpanded) {
        super(resolver, layoutId, nullable);
        this.isParent = isParent;
        this.isExpanded = isExpanded;
    }

    @Override
    protected void bindView(V view, int position) {
        super.bindView(view, position);
        bindToggle(getResolver(), view);
    }

    protected boolean isExpanded() {
        return isExpanded;
    }

    protected void expand() {
        if (!isExpanded) {
            isExpanded = true;
            bindExpand(getResolver());
        }
    }

    protected void collapse() {
        if (isExpanded) {
            isExpanded = false;
            bindCollapse(getResolver());
        }
    }

    protected abstract void bindToggle(T resolver, V view);

    protected abstract void bindExpand(T resolver);

    protected abstract void bindCollapse(T resolver);

    protected abstract void bindParentPosition(int parentPosition);

    protected abstract void bindChildPosition(int childPosition);

    @Deprecated
    protected abstract void bindAnimation(int startValue, int endValue, V view);

    @Deprecated
    @Override
    protected abstract void unbind();
}
