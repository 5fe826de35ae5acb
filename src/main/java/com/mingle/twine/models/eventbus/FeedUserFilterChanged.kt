package com.mingle.twine.models.eventbus

/**
 * Posted when the feed filter (location, gender, age...) changed.
 */
class FeedUserFilterChanged
