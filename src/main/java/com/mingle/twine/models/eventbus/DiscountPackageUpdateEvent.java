package com.mingle.twine.models.eventbus;

/**
 * Posted when the discounted package changes.
 */
public class DiscountPackageUpdateEvent {
}
