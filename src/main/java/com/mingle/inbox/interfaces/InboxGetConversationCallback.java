package com.mingle.inbox.interfaces;

import com.mingle.inbox.model.InboxConversation;

/**
 * Answer of a single conversation load: the conversation from the inbox server, or the error.
 */
public interface InboxGetConversationCallback {

    void onConversationLoaded(InboxConversation conversation);

    void onError(Throwable e);
}
