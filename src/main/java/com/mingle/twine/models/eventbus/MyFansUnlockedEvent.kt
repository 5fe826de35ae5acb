package com.mingle.twine.models.eventbus

/**
 * Posted after the whole fans list was unlocked.
 */
class MyFansUnlockedEvent
