package com.mingle.inbox.model.response

import com.google.gson.annotations.SerializedName

/**
 * Number of conversations with unread messages.
 */
data class GetUnreadConversationCountResponse(
    @SerializedName("count")
    val count: Int = 0
)
