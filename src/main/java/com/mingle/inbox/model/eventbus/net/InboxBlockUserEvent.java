/*
 * Mutable event carrying two user ids through setters. An unset id stays 0, and this class
 * declares no getters for them.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxBlockUserEvent extends InboxBaseEvent {

    private int feedUserId;
    private int inboxUserId;

    public InboxBlockUserEvent()
    {
        //do nothing
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }

    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }
}
