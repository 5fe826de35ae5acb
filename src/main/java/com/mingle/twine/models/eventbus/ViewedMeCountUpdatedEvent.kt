package com.mingle.twine.models.eventbus

/**
 * Posted when the viewed-me count changed.
 */
class ViewedMeCountUpdatedEvent
