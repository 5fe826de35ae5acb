package com.mingle.twine.models.eventbus

/**
 * Posted when the user's profile info was saved.
 */
class UserInfoUpdatedEvent
