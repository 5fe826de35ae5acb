package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/**
 * Posted when a viewer's online status changed in the session list.
 */
public class ViewedMeStatusChangedEvent {

    private final FeedUser user;

    public ViewedMeStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
