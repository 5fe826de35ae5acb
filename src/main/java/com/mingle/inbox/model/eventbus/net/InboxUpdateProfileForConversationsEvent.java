package com.mingle.inbox.model.eventbus.net;

/**
 * Result of refreshing the profiles of all conversations; only the status is carried.
 */
public class InboxUpdateProfileForConversationsEvent extends InboxBaseEvent {
}
