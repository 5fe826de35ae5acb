package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.InteractionInfo;

/**
 * Posted after the user interacted with a feed user; interactionInfo is that user's new state.
 */
public class InteractedUserEvent {

    private final int userId;
    private final InteractionInfo interactionInfo;

    public InteractedUserEvent(int userId, InteractionInfo interactionInfo) {
        this.userId = userId;
        this.interactionInfo = interactionInfo;
    }

    public int getUserId() {
        return userId;
    }

    public InteractionInfo getInteractionInfo() {
        return interactionInfo;
    }
}
