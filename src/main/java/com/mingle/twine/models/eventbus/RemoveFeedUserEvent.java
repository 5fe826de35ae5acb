/*
 * Names the feed user and the inbox user to remove, both as int ids that stay 0 until set.
 */
package com.mingle.twine.models.eventbus;

public class RemoveFeedUserEvent {
    private int feedUserId;
    private int inboxUserId;

    public int getFeedUserId() {
        return feedUserId;
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }

    /**
     * This has a setter but no getter in this class.
     */
    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }


}
