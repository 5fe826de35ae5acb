// Stand-in for PlaceHolderView's com.mindorks.placeholderview.listeners.ItemRemovedListener (library not served by any registry).
package com.mindorks.placeholderview.listeners;

/** Told when a card leaves the swipe stack, with the number of cards left. */
public interface ItemRemovedListener {
    void onItemRemoved(int count);
}
