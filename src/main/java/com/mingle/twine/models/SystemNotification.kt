/*
 * Gson model for a system notification: a message, a silent notification value kept as a String,
 * optional extra info, and a flag to reload user info. The companion names the known type strings.
 * Some of them, such as hi, like, matched and media_rejected, have the same values as the
 * constants in Notification.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName
import com.mingle.twine.models.response.SystemNotificationExtraInfo

import kotlin.jvm.JvmField

class SystemNotification {

    @SerializedName("message")
    @JvmField
    var message: String? = null

    @SerializedName("silent_notification")
    @JvmField
    var silentNotification: String? = null

    @SerializedName("extra_info")
    @JvmField
    var extraInfo: SystemNotificationExtraInfo? = null

    /**
     * Stays false when "reload_user_info" is missing.
     */
    @SerializedName("reload_user_info")
    var isReloadUserInfo = false

    companion object {
        const val TYPE_INCOMPLETE_PROFILE = "incomplete_profile"
        const val TYPE_CREDIT = "credit"
        const val TYPE_ENCOUNTER_PERSONALITY = "encounter_personality"
        const val TYPE_ENCOUNTER_ZODIAC = "encounter_zodiac"
        const val TYPE_REWARDED_SURVEY = "rewarded_survey"
        const val TYPE_REWARD_VIDEO = "reward_video"
        const val TYPE_MEDIA_APPROVED = "media_approved"
        const val TYPE_MEDIA_REJECTED = "media_rejected"
        const val TYPE_DISCOUNT_PACKAGE = "discount_package"
        const val TYPE_POWER_ACCOUNT = "power_account"
        const val TYPE_HI = "hi"
        const val TYPE_LIKE = "like"
        const val TYPE_MATCHED = "matched"
        const val TYPE_SALE_EVENT = "sale_event"
    }
}
