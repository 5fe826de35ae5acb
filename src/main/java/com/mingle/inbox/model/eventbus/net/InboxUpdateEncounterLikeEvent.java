package com.mingle.inbox.model.eventbus.net;

/**
 * Posted when the encounter like state of a conversation changes.
 */
public class InboxUpdateEncounterLikeEvent extends InboxBaseEvent {

    private int conversationId;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
