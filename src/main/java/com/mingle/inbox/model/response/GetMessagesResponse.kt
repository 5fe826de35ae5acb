package com.mingle.inbox.model.response

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.model.InboxMessage
import com.mingle.inbox.model.InboxSeenTime

/**
 * A page of a conversation's messages with its members' seen times; either may be null.
 */
data class GetMessagesResponse(
    @SerializedName("messages")
    val messages: ArrayList<InboxMessage>? = null,
    @SerializedName("seen_timestamp")
    val seenTimestamps: ArrayList<InboxSeenTime>? = null
)
