// Stand-in for PlaceHolderView's com.mindorks.placeholderview.BaseResolver (library not served by any registry).
package com.mindorks.placeholderview;

/** Base of the objects (resolvers) that the swipe stack shows as cards. */
public abstract class BaseResolver {
    private boolean enableForUndo;

    /** Whether the stack may bring this card back by an undo after it was swiped away. */
    public boolean isEnableForUndo() {
        return enableForUndo;
    }

    public void setEnableForUndo(boolean enableForUndo) {
        this.enableForUndo = enableForUndo;
    }
}
