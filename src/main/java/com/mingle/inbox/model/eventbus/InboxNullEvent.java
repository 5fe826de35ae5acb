package com.mingle.inbox.model.eventbus;

/**
 * Posted when the inbox has no context or no signed-in inbox user; the message is fixed.
 */
public class InboxNullEvent {

    public String getMessage() {
        return "Inbox is not ready: no context or inbox user";
    }
}
