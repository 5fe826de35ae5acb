/*
 * Reports the result of unblocking a feed user, with status meant to hold one of the two constants
 * below.
 */
package com.mingle.twine.models.eventbus;

public class UnblockUserEvent {
    /**
     * The two status strings are the values that callers compare getStatus against.
     */
    public static final String UNBLOCK_USER_SUCCESS = "unblock_user_success";
    public static final String UNBLOCK_USER_FAILED = "unblock_user_failed";
    private int feedUserId;
    private String status;

    public int getFeedUserId() {
        return feedUserId;
    }

    public String getStatus() {
        return status;
    }

    public void setFeedUserId(int feedUserId) {
        this.feedUserId = feedUserId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
