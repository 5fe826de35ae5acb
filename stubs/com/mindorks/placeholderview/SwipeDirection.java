// Stand-in for PlaceHolderView's com.mindorks.placeholderview.SwipeDirection (library not served by any registry).
package com.mindorks.placeholderview;

/** Direction a card is dragged or thrown in. */
public enum SwipeDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
