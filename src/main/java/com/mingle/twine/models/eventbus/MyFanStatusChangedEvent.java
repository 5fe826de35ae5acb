package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/**
 * Posted when a fan's online status changed in the session list.
 */
public class MyFanStatusChangedEvent {

    private final FeedUser user;

    public MyFanStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
