package com.mingle.twine.models.eventbus

/**
 * Posted when whether the user can log out may have changed (e.g. a password was set).
 */
class CanLogoutChangedEvent
