/*
 * Carries a fetched conversation keyed by the partner's inbox user id, not by the conversation id,
 * plus status and error from the base event; the conversation stays null until set.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;

/**
 * Result of fetching the conversation with an inbox user.
 */
public class InboxGetConversationEvent extends InboxBaseEvent {

    private int inboxUserId;
    private InboxConversation conversation;

    public int getInboxUserId() {
        return inboxUserId;
    }

    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }

    public InboxConversation getConversation() {
        return conversation;
    }

    public void setConversation(InboxConversation conversation) {
        this.conversation = conversation;
    }
}
