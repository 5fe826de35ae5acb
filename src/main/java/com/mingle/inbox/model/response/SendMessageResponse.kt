/*
 * Gson-mapped reply to sending a message: the created InboxMessage plus any S3 presigned posts,
 * either possibly null.
 */
package com.mingle.inbox.model.response

import com.google.gson.annotations.SerializedName
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.inbox.model.InboxMessage

data class SendMessageResponse (
        @SerializedName("presigned_post")
        val preSignedPost: ArrayList<S3PreSignedPost>? = null,
        @SerializedName("message")
        val message: InboxMessage? = null
)
