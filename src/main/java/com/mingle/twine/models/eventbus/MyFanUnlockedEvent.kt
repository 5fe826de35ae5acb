package com.mingle.twine.models.eventbus

/**
 * Posted after one fan was unlocked.
 */
class MyFanUnlockedEvent(val userId: Int)
