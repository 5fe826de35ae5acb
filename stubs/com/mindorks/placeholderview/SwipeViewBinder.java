// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipeViewBinder (library not served by any registry).
package com.mindorks.placeholderview;

/**
 * Binder of a card in a SwipePlaceHolderView: the stack reports to it when the card becomes the
 * head, while it is dragged (in, out or back), and when it leaves the stack (byUser is true for a
 * card thrown by touch, false for a swipe made by code).
 */
public abstract class SwipeViewBinder<T, S extends SwipePlaceHolderView.FrameView,
        P extends SwipePlaceHolderView.SwipeOption, Q extends SwipeDecor> extends ViewBinder<T, S> {

    /** The card view while the card is in the stack's view. */
    S frameView;

    protected SwipeViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    @Override
    protected void bindView(S view, int position) {
        super.bindView(view, position);
        bindSwipeView(view);
    }

    protected abstract void bindSwipeView(S view);

    protected abstract void bindSwipeHead(T resolver);

    protected abstract void bindSwipeIn(T resolver, boolean byUser);

    protected abstract void bindSwipeOut(T resolver, boolean byUser);

    protected abstract void bindSwipeInState();

    protected abstract void bindSwipeOutState();

    protected abstract void bindSwipeCancelState();
}
