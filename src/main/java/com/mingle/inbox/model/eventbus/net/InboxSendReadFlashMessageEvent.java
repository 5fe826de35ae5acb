package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

/**
 * Result of reporting a flash message as read.
 */
public class InboxSendReadFlashMessageEvent extends InboxBaseEvent {

    private InboxMessage message;

    public void setMessage(InboxMessage message) {
        this.message = message;
    }
}
