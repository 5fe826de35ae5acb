package com.mingle.twine.models.eventbus;

/**
 * A rewind received through Pusher; userId is the user who rewound.
 */
public class ReceivedRewindEvent {

    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
