package com.mingle.inbox.model.response

import com.google.gson.annotations.SerializedName

/**
 * Number of direct conversations the user may still start today.
 */
data class RemainingDirectConversationsCanCreateResponse(
    @SerializedName("count")
    val count: Int = 0
)
