package com.mingle.inbox.model.eventbus;

/**
 * Posted when the unread conversation count changes.
 */
public class InboxUnreadMessagesCountChangedEvent {
}
