package com.mingle.inbox.model.eventbus.net;

/**
 * Posted once a newly created conversation has been fetched (or failed to be).
 */
public class NewConversationEvent extends InboxBaseEvent {

    private final int conversationId;

    public NewConversationEvent(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationId() {
        return conversationId;
    }
}
