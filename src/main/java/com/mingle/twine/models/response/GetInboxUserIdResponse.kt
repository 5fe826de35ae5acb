package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * The user's inbox id; 0 while the inbox user is not created yet.
 */
data class GetInboxUserIdResponse(
    @SerializedName("inbox_user_id")
    val inboxUserId: Int = 0
)
