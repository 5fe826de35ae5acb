/*
 * Holds a user's notification and profile preferences, filled by Gson from JSON and declared as a
 * Room entity. copy() makes a separate instance, so the copy can be edited while the original
 * keeps its values.
 */
package com.mingle.twine.models

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

@Entity
class UserSetting {
  /**
   * The four push flags default to false, while isPublicProfileShowAge and isEnterToSend default
   * to true; these defaults remain when the JSON has no matching key.
   */
  @JvmField
  @SerializedName("push_notification_new_message_enable")
  var isPushNotificationNewMessageEnable = false

  @JvmField
  @SerializedName("push_notification_new_like_enable")
  var isPushNotificationNewLikeEnable = false

  @JvmField
  @SerializedName("push_notification_new_information_promotion_enable")
  var isPushNotificationNewPromotionEnable = false

  @JvmField
  @SerializedName("push_notification_new_hi_enable")
  var isPushNotificationNewHiEnable = false

  @JvmField
  @SerializedName("public_profile_show_age")
  var isPublicProfileShowAge = true

  @JvmField
  @SerializedName("enter_to_send")
  var isEnterToSend = true

  /**
   * Copies all six fields by hand, so a new field must also be added here or the copy keeps its
   * default.
   */
  fun copy() = UserSetting().also { settingCopy ->
    settingCopy.isEnterToSend = isEnterToSend
    settingCopy.isPublicProfileShowAge = isPublicProfileShowAge
    settingCopy.isPushNotificationNewHiEnable = isPushNotificationNewHiEnable
    settingCopy.isPushNotificationNewLikeEnable = isPushNotificationNewLikeEnable
    settingCopy.isPushNotificationNewMessageEnable = isPushNotificationNewMessageEnable
    settingCopy.isPushNotificationNewPromotionEnable = isPushNotificationNewPromotionEnable
  }

}
