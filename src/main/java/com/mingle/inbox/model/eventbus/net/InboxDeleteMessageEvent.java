/*
 * Carries a message deletion outcome: the conversation id with a getter, and the message, which
 * can only be set, plus status and error from the base event.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

/**
 * Result of deleting one message of a conversation.
 */
public class InboxDeleteMessageEvent extends InboxBaseEvent {

    private int conversationId;
    private InboxMessage message;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessage(InboxMessage message) {
        this.message = message;
    }
}
