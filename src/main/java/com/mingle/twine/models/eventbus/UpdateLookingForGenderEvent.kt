package com.mingle.twine.models.eventbus

/**
 * Posted when the looking-for gender changed.
 */
class UpdateLookingForGenderEvent
