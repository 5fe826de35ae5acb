package com.mingle.inbox.model.eventbus;

/**
 * Posted once the locally stored conversations have been loaded.
 */
public class InboxLocalConversationsLoaded {
}
