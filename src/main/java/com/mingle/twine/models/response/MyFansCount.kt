package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Number of the user's fans.
 */
data class MyFansCount(
    @SerializedName("count")
    val count: Int = 0
)
