/*
 * Carries a conversation deletion outcome: the id of the conversation, and the conversation itself
 * when it is set, with status and error from the base event. The id stays 0 and the conversation
 * null until set.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;

/**
 * Result of deleting a conversation; conversation is the removed one on success.
 */
public class InboxDeleteConversationEvent extends InboxBaseEvent {

    private int conversationId;
    private InboxConversation conversation;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public InboxConversation getConversation() {
        return conversation;
    }

    public void setConversation(InboxConversation conversation) {
        this.conversation = conversation;
    }
}
