/*
 * Carries a list of feed user ids as an event payload.
 */
package com.mingle.twine.models.eventbus

class FeedUsersLikedEvent(val feedUserIds: List<Int>)
