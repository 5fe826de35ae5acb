/*
 * Builds the parameter map for a broadcast message request, adding the direct-chat flag to
 * whatever BaseRequest.toParams supplies.
 */
package com.mingle.inbox.model.request.message

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.model.request.BaseRequest

class BroadcastMessage(appName: String, inboxUserId: Int, deviceId: String?, languagePreference: String?) :
    BaseRequest(appName, inboxUserId, deviceId, languagePreference) {
    @SerializedName("sent_via_direct_chat")
    private var sentDirectChatByAd: Boolean? = null

    override fun toParams(): MutableMap<String, Any?> {
        val params = super.toParams()
        // A null flag adds no key at all rather than a null entry, while false is still sent.
        if (sentDirectChatByAd != null) {
            params["sent_via_direct_chat"] = sentDirectChatByAd
        }

        return params
    }

    fun setSentDirectChatByAd(sentDirectChatByAd: Boolean?) {
        this.sentDirectChatByAd = sentDirectChatByAd
    }
}
