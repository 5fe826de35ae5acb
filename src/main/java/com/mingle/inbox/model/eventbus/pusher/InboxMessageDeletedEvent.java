package com.mingle.inbox.model.eventbus.pusher;

/**
 * Posted when a message is removed from a conversation.
 */
public class InboxMessageDeletedEvent {

    private int conversationId;
    private long messageId;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
