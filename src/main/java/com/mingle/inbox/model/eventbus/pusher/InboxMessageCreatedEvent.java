package com.mingle.inbox.model.eventbus.pusher;

/**
 * Posted when a message lands in a conversation; newConversation marks one that had to be fetched.
 */
public class InboxMessageCreatedEvent {

    private int conversationId;
    private boolean newConversation;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isNewConversation() {
        return newConversation;
    }

    public void setNewConversation(boolean newConversation) {
        this.newConversation = newConversation;
    }
}
