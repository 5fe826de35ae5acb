package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;
import java.util.List;

/**
 * Result of loading an older page of messages; loading stays true while more pages are being fetched.
 */
public class InboxGetMoreMessageEvent extends InboxBaseEvent {

    private int conversationId;
    private List<InboxMessage> messages;
    private boolean loading;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public List<InboxMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<InboxMessage> messages) {
        this.messages = messages;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
