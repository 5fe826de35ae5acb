package com.mingle.inbox.model.eventbus.net;

/**
 * Result of changing a conversation's status.
 */
public class InboxUpdateConversationStatusEvent extends InboxBaseEvent {

    private int conversationId;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
