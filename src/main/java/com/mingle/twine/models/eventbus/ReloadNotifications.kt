package com.mingle.twine.models.eventbus

/**
 * Asks the notifications list to reload.
 */
class ReloadNotifications
