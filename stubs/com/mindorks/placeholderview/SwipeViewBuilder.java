// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipeViewBuilder (library not served by any registry).
package com.mindorks.placeholderview;

/** Sets up a swipe stack: cards shown at once, undo, swipe distances and decor. */
public class SwipeViewBuilder<S extends SwipePlaceHolderView> {
    private final S swipeView;

    public SwipeViewBuilder(S swipeView) {
        this.swipeView = swipeView;
    }

    public SwipeViewBuilder<S> setDisplayViewCount(int displayViewCount) {
        swipeView.setDisplayViewCount(displayViewCount);
        return this;
    }

    public SwipeViewBuilder<S> setHeightSwipeDistFactor(float factor) {
        swipeView.setHeightSwipeDistFactor(factor);
        return this;
    }

    public SwipeViewBuilder<S> setIsUndoEnabled(boolean undoEnabled) {
        swipeView.setIsUndoEnabled(undoEnabled);
        return this;
    }

    public SwipeViewBuilder<S> setSwipeDecor(SwipeDecor swipeDecor) {
        swipeView.setSwipeDecor(swipeDecor);
        return this;
    }

    public SwipeViewBuilder<S> setWidthSwipeDistFactor(float factor) {
        swipeView.setWidthSwipeDistFactor(factor);
        return this;
    }
}
