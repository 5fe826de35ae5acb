// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipeDirectionalViewBinder (library not served by any registry).
package com.mindorks.placeholderview;

/** A swipe binder that is also told the direction of the drag and of the throw. */
public abstract class SwipeDirectionalViewBinder<T, S extends SwipePlaceHolderView.FrameView,
        P extends SwipeDirectionalView.SwipeDirectionalOption, Q extends SwipeDecor>
        extends SwipeViewBinder<T, S, P, Q> {

    protected SwipeDirectionalViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    protected abstract void bindSwipeInDirectional(SwipeDirection direction);

    protected abstract void bindSwipeOutDirectional(SwipeDirection direction);

    protected abstract void bindSwipingDirection(SwipeDirection direction);

    protected abstract void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent);
}
