package com.mingle.inbox.model

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.android.gms.common.util.CollectionUtils
import com.google.gson.annotations.SerializedName
import com.mingle.global.utils.ArrayUtil
import com.mingle.global.utils.date.DateTimeUtil
import java.io.Serializable

@Entity
open class InboxConversation : Serializable {
    @PrimaryKey
    @JvmField
    var id = 0

    @JvmField
    var name: String? = null

    @JvmField
    var status: String? = null


    @JvmField
    @TypeConverters
    var users: ArrayList<InboxUser> = arrayListOf()

    @JvmField
    @TypeConverters
    var messages: ArrayList<InboxMessage>? = arrayListOf()

    @SerializedName("seen_timestamp")
    @JvmField
    @TypeConverters
    var seenTimestamp: ArrayList<InboxSeenTime>? = arrayListOf()

    @SerializedName("last_message_created_at")
    @JvmField
    var lastMessageCreatedAt: String? = null

    @SerializedName("compatibility_description")
    @JvmField
    var compatibilityDescription: String? = null

    @SerializedName("conversation_source")
    @JvmField
    var conversationSource: String? = null

    @SerializedName("encounter_like_by_user_ids")
    @JvmField
    @TypeConverters
    var encounterLikeByUserIds: IntArray? = null

    @SerializedName("new_messages_count")
    @JvmField
    var newMessagesCount = 0

    private var shouldMarkConversationAsSeen = false
    /**
     * Returns true at the first message that has a user, unless it is a flash message currently
     * being viewed. Any exception is swallowed, and the method then returns false.
     */
    fun hasVisibleMessages(): Boolean {
        try {
            if (messages != null) {
                for (i in messages!!.indices) {
                    val message = messages!![i]
                    if (message != null && message.user != null) {
                        // Flash messages currently being viewed don't count as visible
                        if (message.flashDuration > 0 && message.isViewingFlashMessage) {
                        } else return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Walks from the end of the list backwards and assumes messages are ordered oldest to newest.
     * It stops at the first message that is older than the seen time or has an unparseable time.
     * Example: seen at 10:00, with messages at 09:00, 10:00, 10:05 (mine) and 10:07, gives 2.
     */
    fun countUnreadMessages(myInboxUser: InboxUser): Int {
        var count = 0
        val lastSeenAt = getSeenAt(myInboxUser)
        // With no seen time for this user the count is 0, not the total number of messages.
        if (TextUtils.isEmpty(lastSeenAt) || messages == null) {
            return count
        }
        var i = messages!!.size - 1
        while (i >= 0) {
            val message = messages!![i]
            if (message != null && DateTimeUtil.parseTimeMillis(message.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ") > 0
                && DateTimeUtil.parseTimeMillis(
                    message.createdAt,
                    "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
                ) >= DateTimeUtil.parseTimeMillis(lastSeenAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            ) {
                // A message with no user counts as unread.
                if (message.user == null || message.user!!.id!=myInboxUser.id) {
                    count++
                }
            } else {
                break
            }
            i--
        }
        return count
    }

    /**
     * Matches on inboxUserId. Returns "" when there is no entry or the entry's seenAt is null.
     */
    fun getSeenAt(inboxUser: InboxUser): String {
        if (seenTimestamp != null) {
            for (i in seenTimestamp!!.indices) {
                if (seenTimestamp!![i].inboxUserId == inboxUser.inboxUserId) {
                    return seenTimestamp!![i].seenAt ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Keeps the ids unique; adding an id that is already present does nothing.
     */
    fun addEncounterLikeByUserId(inboxUserId: Int) {
        if (encounterLikeByUserIds != null) {
            if (!ArrayUtil.contains(encounterLikeByUserIds, inboxUserId)) {
                encounterLikeByUserIds =
                    ArrayUtil.append(encounterLikeByUserIds, inboxUserId)
            }
        } else {
            encounterLikeByUserIds = intArrayOf(inboxUserId)
        }
    }

    fun removeEncounterLikeByUserId(inboxUserId: Int) {
        if (encounterLikeByUserIds != null && ArrayUtil.contains(
                encounterLikeByUserIds,
                inboxUserId
            )
        ) {
            encounterLikeByUserIds =
                ArrayUtil.remove(encounterLikeByUserIds, inboxUserId)
        }
    }

    fun isEncounterLikedByUser(inboxUserId: Int): Boolean {
        return if (encounterLikeByUserIds != null) {
            ArrayUtil.contains(
                encounterLikeByUserIds,
                inboxUserId
            )
        } else false
    }

    /**
     * True while an encounter conversation has fewer recorded likes than users. For example, 2
     * users and 1 id means pending; users with no ids also means pending.
     */
    val isEncounterLikePending: Boolean
        get() = if (isEncounterConversation) {
            if (CollectionUtils.isEmpty(users) ||
                encounterLikeByUserIds == null || users.size > (encounterLikeByUserIds?.size ?: 0)
            ) {
                true
            } else {
                false
            }
        } else {
            false
        }

    val isEncounterConversation: Boolean
        get() = isEncounterZodiac || isEncounterPersonality

    val isEncounterZodiac: Boolean
        get() = SOURCE_ENCOUNTER_ZODIAC.equals(conversationSource, ignoreCase = true)

    val isEncounterPersonality: Boolean
        get() = SOURCE_ENCOUNTER_PERSONALITY.equals(conversationSource, ignoreCase = true)

    /**
     * Map keys are inboxUserId as a string. Only matched users get a new cacheTime. Message
     * authors are swapped for the same map instances.
     */
    fun refreshUserProfiles(indexedListProfile: HashMap<String, InboxUser>) {
        for (i in users.indices) {
            val inboxUser = indexedListProfile[users[i]?.inboxUserId.toString()]
            if (inboxUser != null) {
                inboxUser.cacheTime = System.currentTimeMillis()
                users[i] = inboxUser
            }
        }
        if (messages != null) {
            for (i in messages!!.indices) {
                val message = messages!![i]
                if (message != null && message.user != null) {
                    val inboxUser =
                        indexedListProfile[message.user!!.inboxUserId.toString()]
                    if (inboxUser != null) {
                        message.user = inboxUser
                    }
                }
            }
        }
    }

    fun hasMessageFrom(inboxUserId: Int): Boolean {
        return messages?.any { it.user?.inboxUserId == inboxUserId } ?: false
    }

    fun setShouldMarkConversationAsSeen(shouldMarkConversationAsSeen: Boolean) {
        this.shouldMarkConversationAsSeen = shouldMarkConversationAsSeen
    }

    fun shouldMarkConversationAsSeen(): Boolean {
        return shouldMarkConversationAsSeen
    }

    /**
     * Equality depends on id alone; the other fields are ignored.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj !is InboxConversation) {
            return false
        }
        return id == obj.id
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + if (name != null) name.hashCode() else 0
        result = 31 * result + if (status != null) status.hashCode() else 0
        result = 31 * result + if (seenTimestamp != null) seenTimestamp.hashCode() else 0
        result = 31 * result + if (lastMessageCreatedAt != null) lastMessageCreatedAt.hashCode() else 0
        result = 31 * result + newMessagesCount
        return result
    }

    companion object {
        const val SOURCE_ENCOUNTER_ZODIAC = "encounter_zodiac"
        const val SOURCE_ENCOUNTER_PERSONALITY = "encounter_personality"

        const val SOURCE_HI = "hi"

        const val SOURCE_LIKE = "like"

        const val SOURCE_HOT_PICK = "hot_pick"
    }
}
