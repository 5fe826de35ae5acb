package com.mingle.twine.models.eventbus

import com.mingle.twine.models.FeedUser

/**
 * Carries the feed users just fetched from the server.
 */
class FeedUserLoadedEvent(val feedUsers: List<FeedUser>)
