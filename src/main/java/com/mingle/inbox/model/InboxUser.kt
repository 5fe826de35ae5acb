/*
 * Models a chat participant that Gson parses from API JSON, plus id and userStatus, which have no
 * SerializedName. The status flags compare userStatus against private constants, ignoring case.
 * equals compares the id, name, identity, photo, match and cache-time fields, and hashCode mixes
 * those same fields.
 */
package com.mingle.inbox.model

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.utils.InboxUtils
import java.io.Serializable

class InboxUser : Serializable {
    @JvmField @SerializedName("inbox_user_id") var inboxUserId: Int = 0
    @JvmField @SerializedName("user_identity") var userIdentity: String? = null
    @JvmField @SerializedName("name") var name: String? = null
    @JvmField @SerializedName("profile_photo_url") var profilePhotoUrl: String? = null
    @JvmField @SerializedName("is_matched") var isMatched: Boolean = false
    /**
     * Private, set through setVerified and read through isVerified(). Neither equals nor hashCode
     * uses it.
     */
    @SerializedName("is_verified") private var isVerified: Boolean = false
    @JvmField @SerializedName("cache_time") var cacheTime: Long = 0
    @JvmField var id: Int = 0
    @JvmField var userStatus: String? = null

    /**
     * Always false, for every user.
     */
    val isExcluded: Boolean
        get() = false

    /**
     * Case-insensitive, so "BANNED" counts as banned. A null userStatus makes this flag and the
     * three below false.
     */
    val isBanned: Boolean
        get() = STATUS_BANNED.equals(userStatus, true)

    val isScammed: Boolean
        get() = STATUS_SCAMMED.equals(userStatus, true)

    val isSpammer: Boolean
        get() = STATUS_SPAMMER.equals(userStatus, true)

    val isDeleted: Boolean
        get() = STATUS_DELETED.equals(userStatus, true)

    fun setVerified(verified: Boolean) {
        isVerified = verified
    }

    fun isVerified(): Boolean = isVerified

    /**
     * userStatus and isVerified are not compared. A non-InboxUser falls back to Any.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other is InboxUser) {
            if (!InboxUtils.objectsEqual(id, other.id)) return false
            if (!InboxUtils.objectsEqual(inboxUserId, other.inboxUserId)) return false
            if (!InboxUtils.objectsEqual(name, other.name)) return false
            if (!InboxUtils.objectsEqual(userIdentity, other.userIdentity)) return false
            if (!InboxUtils.objectsEqual(profilePhotoUrl, other.profilePhotoUrl)) return false
            if (!InboxUtils.objectsEqual(isMatched, other.isMatched)) return false
            return InboxUtils.objectsEqual(cacheTime, other.cacheTime)
        }
        return super.equals(other)
    }

    /**
     * Uses only fields that equals compares, so equal users with different statuses hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + inboxUserId
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (userIdentity?.hashCode() ?: 0)
        result = 31 * result + (profilePhotoUrl?.hashCode() ?: 0)
        result = 31 * result + isMatched.hashCode()
        // isExcluded is constantly false, so this step adds the same value for every user.
        result = 31 * result + isExcluded.hashCode()
        result = 31 * result + cacheTime.hashCode()
        return result
    }

    companion object {
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. The L suffix makes the constant a
         * Long.
         */
        const val VALID_CACHE_TIME_IN_MILLISECONDS = 30 * 60 * 1000L
        private const val STATUS_SCAMMED = "scammed"
        private const val STATUS_BANNED = "banned"
        private const val STATUS_SPAMMER = "spammer"
        private const val STATUS_DELETED = "deleted"
    }
}
