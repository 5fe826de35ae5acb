package com.mingle.twine.models.eventbus

/**
 * Posted when the fans count changed.
 */
class MyFansCountUpdatedEvent
