package com.mingle.twine.models.eventbus;

/**
 * Posted after media was added, so editing screens reset.
 */
public class ResetAfterAddMediaEvent {
}
