// Stand-in for PlaceHolderView's com.mindorks.placeholderview.BaseResolver (library not served by any registry).
package com.mindorks.placeholderview;

/** Base of the objects (resolvers) that the swipe stack shows as cards. */
public abstract class BaseResolver {
}
