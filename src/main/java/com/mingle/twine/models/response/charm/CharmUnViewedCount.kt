package com.mingle.twine.models.response.charm

import com.google.gson.annotations.SerializedName

/**
 * Number of received charms not viewed yet.
 */
data class CharmUnViewedCount(
    @SerializedName("count")
    val count: Int = 0
)
