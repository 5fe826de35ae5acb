package com.mingle.twine.models.eventbus;

/**
 * Posted when one of the user's fans became a match.
 */
public class MyFanMatchedEvent {
}
