package com.mingle.twine.models.eventbus

/**
 * Posted after the user's hidden-from-search setting was saved.
 */
class FeedSearchHiddenChanged(val isFeedSearchHidden: Boolean)
