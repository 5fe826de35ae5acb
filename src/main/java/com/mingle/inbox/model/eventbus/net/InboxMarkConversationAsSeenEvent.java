package com.mingle.inbox.model.eventbus.net;

/**
 * Result of marking a conversation as seen.
 */
public class InboxMarkConversationAsSeenEvent extends InboxBaseEvent {

    private int conversationId;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
