/*
 * Mutable event carrying a feed user id and an inbox user id. Only the feed id can be read back
 * here, and an unset id stays 0.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxUnblockUserEvent extends InboxBaseEvent {

    private int feedUserId;
    private int inboxUserId;

    public InboxUnblockUserEvent() {

    }

    public int getFeedUserId() {
        return feedUserId;
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }

    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }
  }
