/*
 * Holds one other user's profile as Gson reads it from server JSON and as Room caches it in a
 * table keyed by id. Fields marked @Ignore, such as presence, like state and the feed, viewed and
 * read flags, exist only in memory and are not written to the table. The liked and said-hi state
 * lives in an InteractionInfo that the setters create on first write and the getters read as false
 * while it is absent. The status getters match userStatus against fixed strings. The media getters
 * choose a primary photo or video either by id lookup in the lists or from the separate primary
 * objects.
 */
package com.mingle.twine.models

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.mingle.twine.utils.TwineUtils
import java.util.Calendar

@Entity
open class FeedUser {
    @PrimaryKey
    @JvmField
    var id: Int = 0

    @JvmField
    var loadedTime: Long = 0

    @JvmField
    var cacheTime: Long = 0

    /**
     * This is not a column, so a user read back from Room always has false here.
     */
    @Ignore
    @JvmField
    var isTempObject: Boolean = false

    @SerializedName("gender")
    @JvmField
    var gender: String? = null

    @SerializedName("like_source")
    @JvmField
    var likeSource: String? = null

    @TypeConverters
    @SerializedName("interaction_info")
    @JvmField
    var interactionInfo: InteractionInfo? = null

    @TypeConverters
    @SerializedName("user_setting")
    @JvmField
    var userSetting: UserSetting? = null

    @TypeConverters
    @SerializedName("videos")
    @JvmField
    var videos: ArrayList<UserVideo>? = null

    @SerializedName("zodiac")
    @JvmField
    var zodiac: String? = null

    /**
     * Defaults to an empty string rather than null, and is one of the three fields equals
     * compares.
     */
    @SerializedName("name")
    @JvmField
    var name: String = ""

    @TypeConverters
    @SerializedName("photos")
    @JvmField
    var photos: ArrayList<UserPhoto>? = null

    /**
     * Both height units arrive separately from the server; nothing here converts one into the
     * other.
     */
    @SerializedName("height_inches")
    @JvmField
    var heightInches= 0f

    @SerializedName("height_cm")
    @JvmField
    var heightCm = 0f

    @SerializedName("body_type")
    @JvmField
    var bodyType: String? = null

    @SerializedName("dietary_preference")
    @JvmField
    var dietaryPreference: String? = null

    @TypeConverters
    @SerializedName("ethnicities_info")
    @JvmField
    var ethnicities: ArrayList<String>? = null

    @SerializedName("religion")
    @JvmField
    var religion: String? = null

    @SerializedName("personality_type")
    @JvmField
    var personalityType: String? = null

    /**
     * Source for age; stays 0 when the JSON omits it.
     */
    @SerializedName("year_of_birth")
    @JvmField
    var yearOfBirth = 0

    @SerializedName("ispeak_languages")
    @TypeConverters
    @JvmField
    var languagesIKnow: ArrayList<String>? = null

    @SerializedName("education")
    @JvmField
    var education: String? = null

    @SerializedName("sleeping_habit")
    @JvmField
    var sleepingHabit: String? = null

    @SerializedName("about_you")
    @JvmField
    var aboutMe: String? = null

    @SerializedName("occupation")
    @JvmField
    var profession: String? = null

    @SerializedName("want_children")
    @JvmField
    var wantChildren: String? = null

    @SerializedName("have_children")
    @JvmField
    var haveChildren: String? = null

    @SerializedName("looking_for")
    @JvmField
    var lookingFor: String? = null

    @SerializedName("marital_status")
    @JvmField
    var maritalStatus: String? = null

    @TypeConverters
    @SerializedName("interested_ins")
    @JvmField
    var interestedIns: ArrayList<String>? = null

    @SerializedName("drink")
    @JvmField
    var drink: String? = null

    @SerializedName("smoke")
    @JvmField
    var smoke: String? = null

    @SerializedName("exercise")
    @JvmField
    var exercise: String? = null

    @TypeConverters
    @SerializedName("favorite_pets")
    @JvmField
    var favoritePets: ArrayList<String>? = null

    @TypeConverters
    @SerializedName("love_languages")
    @JvmField
    var loveLanguages: ArrayList<String>? = null

    @TypeConverters
    @SerializedName("i_am_here_for")
    @JvmField
    var iAmHereFor: ArrayList<String>? = null

    @SerializedName("location")
    @JvmField
    var location: String? = null

    @SerializedName("user_status")
    @JvmField
    var userStatus: String? = null

    /**
     * An id of 0 means no primary photo to primaryPhotoOrVideoUrl, which then skips the photo
     * lookup.
     */
    @SerializedName("primary_photo_id")
    @JvmField
    var primaryPhotoId: Int = 0

    @SerializedName("primary_video_id")
    @JvmField
    var primaryVideoId: Int = 0

    /**
     * Kept apart from the photos list: mediaList and primaryMediaUrl use this object, while
     * primaryPhotoOrVideoUrl looks up primaryPhotoId in photos instead.
     */
    @TypeConverters
    @SerializedName("primary_photo")
    @JvmField
    var primaryPhoto: UserPhoto? = null

    @TypeConverters
    @SerializedName("primary_video")
    @JvmField
    var primaryVideo: UserVideo? = null

    /**
     * Together with id, this forms the identity used by equals and hashCode.
     */
    @SerializedName("inbox_user_id")
    @JvmField
    var inboxUserId: Int = 0

    @TypeConverters
    @SerializedName("test_mode_info")
    @JvmField
    var testModeInfo: TestModeInfo? = null

    @TypeConverters
    @SerializedName("questions_and_answers")
    @JvmField
    var questionsAndAnswers: ArrayList<UserQuestionAnswer>? = null

    @TypeConverters
    @SerializedName("labels")
    @JvmField
    var tags: ArrayList<UserTag>? = null

    // Always reported as not verified; the stored value is only written.
    @SerializedName("is_verified")
    var isVerified: Boolean = false
        get() = false

    /**
     * These visibility flags are compared by isSimilarTo.
     */
    @SerializedName("unlock_fan_visible")
    var isUnlockFanVisible = false

    @SerializedName("is_unlocked")
    var isUnlocked = false

    @SerializedName("unlock_who_viewed_me_visible")
    var isUnlockViewedMeVisible = false

    @JvmField
    var isMatched: Boolean = false

    var isUnViewFeed: Boolean = false

    /**
     * Whether the user may still be shown in the feeds; kept in memory only (no column).
     */
    @Ignore
    var isInFeed: Boolean = true

    @JvmField
    var isFlagged: Boolean = false

    var isReminded: Boolean = false

    @JvmField
    var isWatched: Boolean = false

    @JvmField
    var isLoading: Boolean = false
    @JvmField
    var isHeader: Boolean = false

    /**
     * Presence and interaction state from the server; kept in memory only (no column).
     */
    @SerializedName("online")
    @Ignore
    var isOnline: Boolean = false

    @SerializedName("last_seen")
    @Ignore
    var lastSeen: String? = null

    @SerializedName("like_state")
    @Ignore
    var likeState: String? = null

    /**
     * Whether the viewed-me / fan entry has been seen and read; kept in memory only (no column).
     */
    @Ignore
    var isViewed: Boolean = false

    @Ignore
    var isRead: Boolean = false

    /**
     * Subtracts the birth year from the current calendar year and ignores month and day, so a
     * birthday later this year already counts. A missing year of 0 yields the whole current year
     * number.
     */
    val age: Int
        get() = Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth

    /**
     * An empty string counts as missing, so a location of "" returns defaultLocation just as null
     * does.
     */
    fun getLocationOrDefault(defaultLocation: String?): String? {
        return if (!TextUtils.isEmpty(location)) location else defaultLocation
    }

    /**
     * Linear scan that returns the first photo whose id equals primaryPhotoId. Returns null when
     * the list is null or has no match.
     */
    private fun getPrimaryPhoto(): UserPhoto? {
        if (photos != null) {
            for (item in photos!!) {
                if (item.id == primaryPhotoId) {
                    return item
                }
            }
        }
        return null
    }

    private fun getPrimaryVideo(): UserVideo? {
        if (videos != null) {
            for (video in videos!!) {
                if (video.id == primaryVideoId) {
                    return video
                }
            }
        }
        return null
    }

    /**
     * Compares id, inboxUserId and name. Because hashCode uses only the first two, equal users
     * always share a hash, while users that differ only by name may collide.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is FeedUser) {
            return false
        }
        return this.id == other!!.id &&
                this.inboxUserId == other!!.inboxUserId &&
                TwineUtils.equalsNullSafe(this.name, other!!.name)
    }

    /**
     * Leaves out id, so two different users with the same compared values also count as similar.
     * The int and boolean fields are boxed to go through TwineUtils.equalsNullSafe.
     */
    fun isSimilarTo(user: FeedUser): Boolean {
        return TwineUtils.equalsNullSafe(name, user.name) &&
                TwineUtils.equalsNullSafe(location, user.location) &&
                TwineUtils.equalsNullSafe(yearOfBirth, user.yearOfBirth) &&
                TwineUtils.equalsNullSafe(primaryVideoId, user.primaryVideoId) &&
                TwineUtils.equalsNullSafe(primaryPhotoId, user.primaryPhotoId) &&
                TwineUtils.equalsNullSafe(interactionInfo, user.interactionInfo) &&
                TwineUtils.equalsNullSafe(isUnlockFanVisible, user.isUnlockFanVisible) &&
                TwineUtils.equalsNullSafe(isUnlockViewedMeVisible, user.isUnlockViewedMeVisible)
    }

    /**
     * Example: id 5 and inboxUserId 7 give 31 * 5 + 7 = 162.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + inboxUserId
        return result
    }

    fun isLiked(): Boolean {
        return if (interactionInfo != null) interactionInfo!!.liked else false
    }

    /**
     * Creates InteractionInfo even when liked is false, so afterwards interactionInfo is non-null.
     * That can change the outcome of isSimilarTo against a copy that still has none.
     */
    fun setLiked(liked: Boolean) {
        if (interactionInfo == null) {
            interactionInfo = InteractionInfo()
        }
        interactionInfo?.liked = liked
    }

    /**
     * Liked or greeted already, so no further like or hi is sent.
     */
    fun isInteracted(): Boolean {
        return isLiked() || hasSaidHi()
    }

    fun hasSaidHi(): Boolean {
        return if (interactionInfo != null) interactionInfo!!.saidHi else false
    }

    /**
     * Same lazy creation as setLiked; the said-hi flag and the liked flag share one
     * InteractionInfo.
     */
    fun setSaidHi(hasSent: Boolean) {
        if (interactionInfo == null) {
            interactionInfo = InteractionInfo()
        }
        interactionInfo?.saidHi = hasSent
    }

    /**
     * A null userStatus never matches, so each status getter returns false when the status is
     * absent.
     */
    val isBanned: Boolean
        get() = STATUS_BANNED.equals(userStatus, ignoreCase = true)

    val isSpammer: Boolean
        get() = STATUS_SPAMMER.equals(userStatus, ignoreCase = true)

    val isDeleted: Boolean
        get() = STATUS_DELETED.equals(userStatus, ignoreCase = true)

    val isScammed: Boolean
        get() = STATUS_SCAMMED.equals(userStatus, ignoreCase = true)

    val isSuspended: Boolean
        get() = STATUS_SUSPENDED.equals(userStatus, ignoreCase = true)

    val isHidden: Boolean
        get() = STATUS_HIDDEN.equals(userStatus, ignoreCase = true)

    val isDeactivated: Boolean
        get() = STATUS_DEACTIVATED.equals(userStatus, ignoreCase = true)

    /**
     * False for both a null and an empty photos list.
     */
    val hasPhotos: Boolean
        get() = !photos.isNullOrEmpty()

    /**
     * Tries the primary photo's small profile URL first, then falls back to the primary video's
     * large thumbnail. Returns "" when neither id is set or both URLs are empty. Example:
     * primaryPhotoId 12 with no photo of id 12 in photos passes a null photo to
     * UserPhoto.getSmallProfileUrl; if that yields an empty string, the video branch is tried.
     */
    val primaryPhotoOrVideoUrl: String
        get() {
            if (primaryPhotoId != 0) {
                if (!TextUtils.isEmpty(UserPhoto.getSmallProfileUrl(getPrimaryPhoto()))) {
                    return UserPhoto.getSmallProfileUrl(getPrimaryPhoto())
                }
            }
            if (primaryVideoId != 0) {
                if (!TextUtils.isEmpty(UserVideo.getLargeThumbnailUrlOrEmpty(getPrimaryVideo()))) {
                    return UserVideo.getLargeThumbnailUrlOrEmpty(getPrimaryVideo())
                }
            }
            return ""
        }

    /**
     * Prefers the separate primaryVideo object over primaryPhoto, the reverse of
     * primaryPhotoOrVideoUrl's order, and ignores the id fields and the lists.
     */
    val primaryMediaUrl: String
        get() {
            if (primaryVideo != null) {
                return UserVideo.getLargeThumbnailUrlOrEmpty(primaryVideo)
            }
            if (primaryPhoto != null) {
                return UserPhoto.getSmallProfileUrl(primaryPhoto)
            }
            return ""
        }

    /**
     * Builds videos first, then photos, each led by its primary item. The primary photo is
     * inserted at index 0 after the videos are already in, so it ends up first overall. Example:
     * videos v1, v2 with primary v2 and photos p1, p2 with primary p1 give p1, v2, v1, p2.
     */
    val mediaList: List<UserMedia>
        get() {
            val result = ArrayList<UserMedia>()

            if (videos != null) {
                val size = videos!!.size
                val primaryVideo = primaryVideo
                if (primaryVideo != null) {
                    // The primary object is added even if it is not in videos, and any list entry
                    // with its id is skipped.
                    result.add(0, primaryVideo)
                    for (i in 0 until size) {
                        // Skip the primary video, it is already first.
                        if (videos!![i]!!.id != primaryVideo!!.id) {
                            result.add(videos!![i])
                        }
                    }
                } else {
                    result.addAll(this.videos!!)
                }
            }

            if (photos != null) {
                val size = this.photos!!.size
                val photo = primaryPhoto
                if (photo != null) {
                    result.add(0, photo)
                    for (i in 0 until size){ // Skip the primary photo, it is already first.
                        if (photos!![i]!!.id != photo!!.id) {
                            result.add(this.photos!![i]!!)
                        }
                    }
                } else {
                    // Without a primary photo, photos keep their list order after all videos.
                    result.addAll(this.photos!!)
                }
            }

            return result
        }

    companion object {

        /**
         * The status getters match these against userStatus, ignoring case.
         */
        private const val STATUS_BANNED = "banned"
        private const val STATUS_SPAMMER = "spammer"
        private const val STATUS_DELETED = "deleted"
        private const val STATUS_SCAMMED = "scammed"
        private const val STATUS_SUSPENDED = "suspended"
        private const val STATUS_HIDDEN = "hidden"
        private const val STATUS_DEACTIVATED = "deactivated"

        /**
         * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
         */
        const val VALID_CACHE_TIME_IN_MILLISECONDS = (30 * 60 * 1000).toLong()

        const val SAY_HI_COUNT_MAX = 10

        const val LIKE_SOURCE_HI = "hi"
        const val LIKE_SOURCE_LIKE = "like"
        const val LIKE_SOURCE_HOT_PICK = "hot_pick"
    }
}
