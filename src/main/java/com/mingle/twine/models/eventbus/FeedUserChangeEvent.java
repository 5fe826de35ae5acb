package com.mingle.twine.models.eventbus;

/**
 * A feed user changed; eventLocation is the screen class name it came from, or "ALL_SCREEN".
 */
public class FeedUserChangeEvent {

    private final int userId;
    private final String eventLocation;

    public FeedUserChangeEvent(int userId, String eventLocation) {
        this.userId = userId;
        this.eventLocation = eventLocation;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * True when the change is meant for every screen or for the given screen's class.
     */
    public boolean shouldRefresh(Object screen) {
        return "ALL_SCREEN".equals(eventLocation)
                || (screen != null && screen.getClass().getName().equals(eventLocation));
    }
}
