package com.mingle.inbox.model.eventbus.pusher;

/**
 * Posted when the encounter like of a conversation is rewound.
 */
public class InboxRewindEncounterLikeEvent {

    private int conversationId;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
