/*
 * Carries a send outcome: the conversation id, whether the send started a conversation, and an
 * error code that can be read here, along with status and error from the base event.
 */
package com.mingle.inbox.model.eventbus.net;

/**
 * Result of sending a message; newConversation marks a send that starts a conversation.
 */
public class InboxSendMessageEvent extends InboxBaseEvent {

    private int conversationId;
    /**
     * False unless set, so a listener treats the send as going into an existing conversation by
     * default.
     */
    private boolean newConversation;
    private String errorCode;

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

    public String getErrorCode() {
        return errorCode;
    }
}
