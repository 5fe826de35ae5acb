package com.mingle.twine.models.eventbus;

/**
 * Posted when a batch of feed users is loaded; listIds are the requested ids.
 */
public class LoadFeedUsersDoneEvent {

    private final String[] listIds;
    private final boolean blockUserLoad;

    public LoadFeedUsersDoneEvent(String[] listIds, boolean blockUserLoad) {
        this.listIds = listIds;
        this.blockUserLoad = blockUserLoad;
    }

    public String[] getListIds() {
        return listIds;
    }

    public boolean isBlockUserLoad() {
        return blockUserLoad;
    }
}
