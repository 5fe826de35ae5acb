/*
 * Carries the outcome of a can-send check for one conversation: the conversation id, the target
 * inbox user id and the server's response, along with status and error from the base event. The
 * sender fills it through the setters; fields not set stay 0 or null.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.response.CanSendMessageResponse;

/**
 * Result of the can-send check for a target inbox user; response is null on failure.
 */
public class InboxCanSendMessageEvent extends InboxBaseEvent {

    private int conversationId;
    private int targetInboxUserId;
    private CanSendMessageResponse response;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setTargetInboxUserId(int targetInboxUserId) {
        this.targetInboxUserId = targetInboxUserId;
    }

    public CanSendMessageResponse getResponse() {
        return response;
    }

    public void setResponse(CanSendMessageResponse response) {
        this.response = response;
    }
}
