/*
 * Plain mutable holder for a conversation id, a feed user id and a seen-at value. It extends no
 * base class, and only the conversation id has a getter.
 */
package com.mingle.inbox.model.eventbus.pusher;

public class InboxConversationSeenEvent {

    private int conversationId;
    private int feedUserId;
    /**
     * Kept as an unparsed string; its format is not checked here.
     */
    private String seenAt;

    public InboxConversationSeenEvent() {

    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }

    public void setSeenAt(String seenAt) {
        this.seenAt = seenAt;
    }
}
