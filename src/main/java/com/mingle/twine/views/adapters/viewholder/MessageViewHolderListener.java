package com.mingle.twine.views.adapters.viewholder;

/**
 * Listener of the inbox conversation screen that the message adapter hands to its flash-message holders.
 */
public interface MessageViewHolderListener {
}
