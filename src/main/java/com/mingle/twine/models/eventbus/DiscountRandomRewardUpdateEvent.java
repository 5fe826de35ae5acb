package com.mingle.twine.models.eventbus;

/**
 * Posted when the random discount reward changes.
 */
public class DiscountRandomRewardUpdateEvent {
}
