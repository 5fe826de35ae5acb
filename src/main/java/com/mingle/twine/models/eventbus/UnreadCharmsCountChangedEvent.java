package com.mingle.twine.models.eventbus;

/**
 * Posted when the unread charms count changed.
 */
public class UnreadCharmsCountChangedEvent {
}
