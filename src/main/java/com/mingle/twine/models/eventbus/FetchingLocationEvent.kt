package com.mingle.twine.models.eventbus

/**
 * Location lookup progress; locationName is the found name, isTooFrequent marks a refused update.
 */
class FetchingLocationEvent @JvmOverloads constructor(
    val isFetching: Boolean,
    val locationName: String? = null,
    val isTooFrequent: Boolean = false
)
