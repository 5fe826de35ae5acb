/*
 * Builds the parameter map for a message report, adding a category and up to three reason levels
 * on top of the map from BaseRequest.toParams. Callers fill the fields through the setters before
 * calling toParams, and each field is added only if it has text.
 */
package com.mingle.inbox.model.request.message

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.mingle.inbox.model.request.BaseRequest

class ReportMessage(
    appName: String,
    inboxUserId: Int,
    deviceId: String?,
    languagePreference: String?
) :
    BaseRequest(appName, inboxUserId, deviceId, languagePreference) {
    @SerializedName("category")
    private var category: String? = null

    @SerializedName("layer1_reason")
    private var layer1Reason: String? = null

    @SerializedName("layer2_reason")
    private var layer2Reason: String? = null

    @SerializedName("layer3_reason")
    private var layer3Reason: String? = null

    override fun toParams(): MutableMap<String, Any?> {
        val params = super.toParams()
        // TextUtils.isEmpty is true for both null and "", so either one leaves the key out; a
        // whitespace-only string such as " " is still sent.
        if (!TextUtils.isEmpty(category)) {
            params["category"] = category
        }

        if (!TextUtils.isEmpty(layer1Reason)) {
            params["layer1_reason"] = layer1Reason
        }

        if (!TextUtils.isEmpty(layer2Reason)) {
            params["layer2_reason"] = layer2Reason
        }

        if (!TextUtils.isEmpty(layer3Reason)) {
            params["layer3_reason"] = layer3Reason
        }

        return params
    }

    fun setCategory(category: String?) {
        this.category = category
    }

    fun setLayer1Reason(layer1Reason: String?) {
        this.layer1Reason = layer1Reason
    }

    fun setLayer2Reason(layer2Reason: String?) {
        this.layer2Reason = layer2Reason
    }

    fun setLayer3Reason(layer3Reason: String?) {
        this.layer3Reason = layer3Reason
    }
}
