package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName
import com.mingle.twine.models.DiscountReward
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserVideo

/**
 * "extra_info" of a system notification; which fields are present depends on type (credit,
 * power_account, hi, matched, media_approved, ...), and absent ones stay null or 0.
 */
class SystemNotificationExtraInfo(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("product_id")
    val productId: String? = null,
    @SerializedName("transaction_id")
    val transactionId: String? = null,
    @SerializedName("power_account_active_until")
    val powerAccountActiveUntil: String? = null,
    @SerializedName("lifetime_power_account")
    val lifetimePowerAccount: Boolean = false,
    @SerializedName("credits")
    val credits: Int? = null,
    @SerializedName("paid_amount")
    val paidAmount: String? = null,
    @SerializedName("upload_video_bonus_claimed")
    val uploadVideoBonusClaimed: Boolean? = null,
    @SerializedName("sender_user_id")
    val senderUserId: Int = 0,
    @SerializedName("sender_inbox_user_id")
    val senderInboxUserId: Int = 0,
    @SerializedName("sender_avatar_url")
    val senderAvatarUrl: String? = null,
    @SerializedName("icon_url")
    val iconUrl: String? = null,
    @SerializedName("fans_count")
    val fansCount: Int = 0,
    /** "true" when the notification tells of a new match. */
    @SerializedName("matched")
    val matched: String? = null,
    @SerializedName("matched_user_id")
    val matchedUserId: Int = 0,
    @SerializedName("matched_user_name")
    val matchedUserName: String? = null,
    @SerializedName("matched_inbox_user_id")
    val matchedInboxUserId: Int = 0,
    @SerializedName("matched_user_avatar_url")
    val matchedUserAvatarUrl: String? = null,
    @SerializedName("conversation_id")
    val conversationId: Int = 0,
    @SerializedName("next_video_rewardable_time_utc")
    val nextVideoRewardableTimeUtc: String? = null,
    @SerializedName("next_survey_rewardable_time_utc")
    val nextSurveyRewardableTimeUtc: String? = null,
    @SerializedName("photos")
    val photos: List<UserPhoto>? = null,
    @SerializedName("videos")
    val videos: List<UserVideo>? = null,
    @SerializedName("primary_photo_id")
    val primaryPhotoId: Int? = null,
    @SerializedName("primary_video_id")
    val primaryVideoId: Int? = null,
    @SerializedName("prevent_uploading_media_until")
    val preventUploadingMediaUntil: String? = null,
    @SerializedName("photo_status")
    val photoStatus: String? = null,
    @SerializedName("video_status")
    val videoStatus: String? = null,
    @SerializedName("discount_reward")
    val discountReward: DiscountReward? = null,
    @SerializedName("encounter_user")
    val encounterUser: FeedUser? = null
)
