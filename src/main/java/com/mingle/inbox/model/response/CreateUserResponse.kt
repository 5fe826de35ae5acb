package com.mingle.inbox.model.response

import com.google.gson.annotations.SerializedName

/**
 * Result of creating the inbox user: the user's inbox id.
 */
class CreateUserResponse {
    @SerializedName("inbox_user_id")
    var inboxUserId: Int = 0
}
