package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Result of rewinding a user: the coin balance after the rewind.
 */
data class RewindResponse(
    @SerializedName("credits")
    val credits: Int = 0
)
