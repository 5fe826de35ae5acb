package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/**
 * Posted when a liked user's online status changed in the session list.
 */
public class PeopleILikedStatusChangedEvent {

    private final FeedUser user;

    public PeopleILikedStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
