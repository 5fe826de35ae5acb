/*
 * Photo form of UserMedia, with three sized profile URLs, a name and a status. The companion
 * helpers return the requested URL, or "" when the photo or that URL is null, so callers always
 * get a non-null String. getLargeProfileUrl has no @JvmStatic, so Java code calls it through
 * UserPhoto.Companion, while the other two are static methods.
 */
package com.mingle.twine.models

import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Entity
class UserPhoto : UserMedia() {
    @JvmField
    @SerializedName("large_profile_url")
    var largeProfileUrl: String? = null

    @JvmField
    @SerializedName("medium_profile_url")
    var mediumProfileUrl: String? = null

    @JvmField
    @SerializedName("name")
    var name: String? = null

    @JvmField
    @SerializedName("photo_status")
    var photoStatus: String? = null

    @JvmField
    @SerializedName("small_profile_url")
    var smallProfileUrl: String? = null

    companion object {
        /**
         * For example, a null photo gives "", and a photo whose largeProfileUrl is null also gives
         * "".
         */
        fun getLargeProfileUrl(userPhoto: UserPhoto?): String {
            if (userPhoto != null) {
                return userPhoto.largeProfileUrl ?: ""
            }
            return ""
        }

        @JvmStatic
        fun getMediumProfileUrl(userPhoto: UserPhoto?): String {
            if (userPhoto != null) {
                return userPhoto.mediumProfileUrl ?: ""
            }
            return ""
        }

        @JvmStatic
        fun getSmallProfileUrl(userPhoto: UserPhoto?): String {
            if (userPhoto != null) {
                return userPhoto.smallProfileUrl ?: ""
            }
            return ""
        }
    }
}
