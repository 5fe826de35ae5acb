package com.mingle.twine.models.eventbus;

/**
 * Posted when the power account state changed.
 */
public class PowerAccountUpdatedEvent {
}
