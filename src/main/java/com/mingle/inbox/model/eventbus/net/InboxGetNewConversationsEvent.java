package com.mingle.inbox.model.eventbus.net;

/**
 * Result of fetching the newest conversations; only the status is carried.
 */
public class InboxGetNewConversationsEvent extends InboxBaseEvent {
}
