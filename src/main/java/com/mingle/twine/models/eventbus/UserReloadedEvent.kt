package com.mingle.twine.models.eventbus

/**
 * Posted when the cached user was reloaded from the server.
 */
class UserReloadedEvent
