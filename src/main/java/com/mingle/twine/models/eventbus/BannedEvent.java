package com.mingle.twine.models.eventbus;

/**
 * Posted when the server reports the account as banned.
 */
public class BannedEvent {
}
