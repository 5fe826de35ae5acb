package com.mingle.inbox.model.eventbus.net;

/**
 * Result of loading the latest messages; loading stays true while more pages are being fetched.
 */
public class InboxGetLatestMessageEvent extends InboxBaseEvent {

    private int conversationId;
    private boolean loading;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
