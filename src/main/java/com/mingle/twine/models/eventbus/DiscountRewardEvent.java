package com.mingle.twine.models.eventbus;

/**
 * Posted when the server grants a discount reward.
 */
public class DiscountRewardEvent {
}
