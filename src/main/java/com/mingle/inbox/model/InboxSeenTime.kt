/*
 * A Gson model of a read receipt: the user, when they saw it as a string, and the id of the
 * message seen.
 */
package com.mingle.inbox.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class InboxSeenTime : Serializable {
    @JvmField @SerializedName("user_id") var inboxUserId: Int = 0
    @JvmField @SerializedName("seen_at") var seenAt: String? = null
    @JvmField @SerializedName("seen_message_id") var seenMessageId: Long = 0
}
