package com.mingle.inbox.model.response

import com.google.gson.annotations.SerializedName

/**
 * Whether the user may message a partner, and the reason codes when not.
 */
class CanSendMessageResponse {
    @SerializedName("can_send")
    var isCanSend: Boolean = false

    @SerializedName("reasons")
    var reasons: ArrayList<String>? = null
}
