package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/**
 * Posted when an online user's status changed in the session list.
 */
public class WhoOnlineStatusChangedEvent {

    private final FeedUser user;

    public WhoOnlineStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
