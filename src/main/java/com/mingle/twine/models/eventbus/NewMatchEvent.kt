package com.mingle.twine.models.eventbus

/**
 * Posted when two users matched.
 */
class NewMatchEvent(val userId: Int, val matchedUserId: Int)
