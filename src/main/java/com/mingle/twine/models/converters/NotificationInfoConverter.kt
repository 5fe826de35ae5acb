package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mingle.twine.models.Notification

class NotificationInfoConverter {
    companion object {
        @JvmStatic
        fun notificationInfoToJson(info: Notification.NotificationInfo?): String? {
            // Gson writes the runtime subclass, so its fields are stored along with the type tag.
            return info?.let {
                Gson().toJson(it)
            }
        }

        @JvmStatic
        fun fromNotificationInfoString(value: String?): Notification.NotificationInfo? {
            return value?.let {
                // The stored type tag picks the subclass to read back; an unknown tag gives a
                // plain NotificationInfo.
                val type = JsonParser.parseString(it).asJsonObject.get("type")?.asString
                val infoClass = when (type) {
                    Notification.TYPE_LIKE -> Notification.LikeInfo::class.java
                    Notification.TYPE_HI -> Notification.HiInfo::class.java
                    Notification.TYPE_MATCHED -> Notification.MatchedInfo::class.java
                    Notification.TYPE_INBOX_MSG_CREATED -> Notification.ReceivedMessageInfo::class.java
                    Notification.TYPE_WHO_VIEWED_ME -> Notification.WhoViewedMeInfo::class.java
                    Notification.TYPE_WHO_LIKED_ME -> Notification.WhoLikedMeInfo::class.java
                    else -> Notification.NotificationInfo::class.java
                }
                return Gson().fromJson(it, infoClass)
            }
        }
    }
}
