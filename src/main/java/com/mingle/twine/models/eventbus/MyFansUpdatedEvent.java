package com.mingle.twine.models.eventbus;

/**
 * Posted when the session's fans list was reloaded.
 */
public class MyFansUpdatedEvent {
}
