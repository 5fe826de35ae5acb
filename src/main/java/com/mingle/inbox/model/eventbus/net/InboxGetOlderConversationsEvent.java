package com.mingle.inbox.model.eventbus.net;

/**
 * Result of fetching an older page of conversations; only the status is carried.
 */
public class InboxGetOlderConversationsEvent extends InboxBaseEvent {
}
