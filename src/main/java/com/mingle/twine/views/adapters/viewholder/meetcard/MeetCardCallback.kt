package com.mingle.twine.views.adapters.viewholder.meetcard

import com.mingle.twine.models.FeedUser

/**
 * Told by the meet cards what happens on them. A card with no user (a promotion) reports its
 * appearance with null.
 */
interface MeetCardCallback {
    fun onCardAppeared(feedUser: FeedUser?)

    fun onProfileActionClick(feedUser: FeedUser?)

    /** A card lets the stack's head card be swiped by touch again. */
    fun onStackCleared()

    /** A card stops the stack's head card from being swiped by touch. */
    fun onStackReset()
}
