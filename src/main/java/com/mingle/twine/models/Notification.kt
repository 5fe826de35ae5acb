package com.mingle.twine.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import kotlin.jvm.JvmField

@Entity
class Notification {
    /**
     * With autoGenerate, Room treats the default 0 as unset on insert and assigns a new key.
     */
    @JvmField
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @JvmField
    var groupId: Long = 0

    @JvmField
    var message: String? = null

    @JvmField
    var time: Long = 0

    @JvmField
    @TypeConverters
    var data: NotificationInfo? = null

    var isRead = false

    /**
     * Open so the subclasses below can fix type in their super call; a plain NotificationInfo can
     * also be built with any type string.
     */
    open class NotificationInfo(@JvmField var type: String)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        /**
         * The class check runs first, so a null or a different class gives false. Only id is then
         * compared: two notifications not yet inserted both have id 0 and so compare equal.
         */
        return javaClass == other?.javaClass && id == (other as? Notification)?.id
    }

    override fun hashCode(): Int {
        // Uses only id, matching equals, so equal notifications always share a hash code.
        return id.hashCode()
    }

    /**
     * Every subclass passes a fixed TYPE_ constant, so type and subclass always agree for these
     * six classes.
     */
    class LikeInfo(@JvmField val senderUserId: Int, private val senderUserInboxId: Int) : NotificationInfo(TYPE_LIKE)

    class HiInfo(
        @JvmField val sendUserId: Int,
        private val sendUserInboxId: Int,
        @JvmField val senderAvatarUrl: String,
        @JvmField val iconUrl: String
    ) : NotificationInfo(TYPE_HI)

    class MatchedInfo(
        @JvmField val fromUserId: Int,
        @JvmField val toUserId: Int,
        val fromInboxUserId: Int,
        private val toInboxUserId: Int,
        val matchedPartnerAvatarUrl: String
    ) : NotificationInfo(TYPE_MATCHED)

    class ReceivedMessageInfo(
        @JvmField val conversationId: Int,
        @JvmField val feedUserId: Int,
        @JvmField val inboxUserId: Int,
        @JvmField val friendUserName: String,
        @JvmField val message: String,
        @JvmField val profileUrl: String,
        val isBlurProfileUrl: Boolean,
        @JvmField val isSystemMessage: Boolean
    ) : NotificationInfo(TYPE_INBOX_MSG_CREATED)

    class WhoViewedMeInfo(val viewedMeCount: Int) : NotificationInfo(TYPE_WHO_VIEWED_ME)

    class WhoLikedMeInfo(val fansCount: Int) : NotificationInfo(TYPE_WHO_LIKED_ME)

    companion object {
        const val TYPE_WHO_VIEWED_ME = "who_viewed_me"
        const val TYPE_WHO_LIKED_ME = "who_liked_me"
        const val TYPE_MEDIA_REJECTED = "media_rejected"
        const val TYPE_LIKE = "like"
        const val TYPE_MATCHED = "matched"
        const val TYPE_INBOX_MSG_CREATED = "inbox_message_created"
        const val TYPE_HI = "hi"
    }
}
