package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;
import java.util.List;

/**
 * Result of refreshing a conversation's user profiles; users are the requested ones on failure.
 */
public class InboxUpdateProfileForConversationEvent extends InboxBaseEvent {

    private InboxConversation conversation;
    private List users;

    public InboxConversation getConversation() {
        return conversation;
    }

    public void setConversation(InboxConversation conversation) {
        this.conversation = conversation;
    }

    public void setUsers(List users) {
        this.users = users;
    }

    /**
     * The id of the updated conversation, or 0 when none was set.
     */
    public int getConversationId() {
        return conversation != null ? conversation.id : 0;
    }
}
