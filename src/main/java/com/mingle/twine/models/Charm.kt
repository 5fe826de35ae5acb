/*
 * Models one charm record between two users, read by Gson and stored as a Room entity keyed by id.
 * equals looks at id alone, while matchesContent compares the fields a list shows, so callers can
 * tell whether the same charm changed. applyUser copies a FeedUser's name and picks a photo URL
 * through one of two resolvers, depending on the layout flag.
 */
package com.mingle.twine.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.mingle.twine.utils.TwineUtils
import java.io.Serializable
import kotlin.jvm.JvmField

@Entity
class Charm : Serializable {
    @PrimaryKey
    @JvmField
    var id: Int = 0

    /**
     * The JSON key user_id fills feedUserId, and receiver_id fills receiverFeedUserId.
     */
    @JvmField
    @SerializedName("user_id")
    var feedUserId: Int = 0

    @JvmField
    @SerializedName("receiver_id")
    var receiverFeedUserId: Int = 0

    @JvmField
    @SerializedName("created_at")
    var createdAt: String? = null

    @JvmField
    @SerializedName("updated_at")
    var updatedAt: String? = null

    @JvmField
    @SerializedName("viewed_at")
    var viewedAt: String? = null

    @JvmField
    var name: String? = null

    @JvmField
    @SerializedName("profile_photo_url")
    var profilePhotoUrl: String? = null

    @JvmField
    @SerializedName("latest_charmed_at")
    var latestCharmedAt: String? = null

    @JvmField
    @SerializedName("unviewed_charms_count")
    var unViewedCharmsCount: Int = 0

    @JvmField
    @SerializedName("rewardable_coins")
    var rewardableCoins: Int = 0

    @JvmField
    @SerializedName("received_rewardable_coins")
    var receivedRewardableCoins: Int = 0

    @JvmField
    @SerializedName("summary_message")
    var summaryMessage: String? = null

    @JvmField
    var message: String? = null

    /**
     * Read and written only through isUserVerified() and setUserVerified().
     */
    @SerializedName("user_verified")
    private var isUserVerified: Boolean = false

    /**
     * Always false, so it adds the same constant to hashCode for every instance.
     */
    val isCharmRedesigned: Boolean
        get() = false

    /**
     * Prefers the primary photo's medium URL when it differs from the stored URL, ignoring case.
     * Otherwise it uses the primary video's large thumbnail if that differs, and otherwise returns
     * an empty string. For example, if the stored URL is a.jpg and the medium URL is A.JPG, they
     * count as equal, so the video is checked next.
     */
    private fun resolveCharmPhotoUrl(feedUser: FeedUser): String {
        if (feedUser.primaryPhoto != null &&
            !UserPhoto.getMediumProfileUrl(feedUser.primaryPhoto).equals(profilePhotoUrl, ignoreCase = true)
        ) {
            return UserPhoto.getMediumProfileUrl(feedUser.primaryPhoto)
        } else if (feedUser.primaryVideo != null &&
            !UserVideo.getLargeThumbnailUrlOrEmpty(feedUser.primaryVideo)
                .equals(profilePhotoUrl, ignoreCase = true)
        ) {
            return UserVideo.getLargeThumbnailUrlOrEmpty(feedUser.primaryVideo)
        }
        return ""
    }

    /**
     * Same selection as resolveCharmPhotoUrl, but with the photo's small profile URL; the video
     * branch is identical.
     */
    private fun resolveDefaultPhotoUrl(feedUser: FeedUser): String {
        if (feedUser.primaryPhoto != null &&
            !UserPhoto.getSmallProfileUrl(feedUser.primaryPhoto).equals(profilePhotoUrl, ignoreCase = true)
        ) {
            return UserPhoto.getSmallProfileUrl(feedUser.primaryPhoto)
        } else if (feedUser.primaryVideo != null &&
            !UserVideo.getLargeThumbnailUrlOrEmpty(feedUser.primaryVideo)
                .equals(profilePhotoUrl, ignoreCase = true)
        ) {
            return UserVideo.getLargeThumbnailUrlOrEmpty(feedUser.primaryVideo)
        }
        return ""
    }

    /**
     * Only id decides equality, so two charms with the same id but different content are equal
     * here.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Charm) return false
        return id == other.id
    }

    /**
     * Leaves out id, both user ids, updatedAt, message and the verified flag. Two charms can match
     * in content while differing in those fields.
     */
    fun matchesContent(charm: Charm): Boolean {
        return TwineUtils.equalsNullSafe(name, charm.name) &&
            TwineUtils.equalsNullSafe(viewedAt, charm.viewedAt) &&
            TwineUtils.equalsNullSafe(profilePhotoUrl, charm.profilePhotoUrl) &&
            TwineUtils.equalsNullSafe(createdAt, charm.createdAt) &&
            receivedRewardableCoins == charm.receivedRewardableCoins &&
            TwineUtils.equalsNullSafe(latestCharmedAt, charm.latestCharmedAt) &&
            rewardableCoins == charm.rewardableCoins &&
            unViewedCharmsCount == charm.unViewedCharmsCount &&
            hasSameSummary(charm)
    }

    /**
     * A null argument gives false before any summary is compared.
     */
    fun hasSameSummary(charm: Charm?): Boolean = charm != null && TwineUtils.equalsNullSafe(summaryMessage, charm.summaryMessage)

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + feedUserId
        result = 31 * result + receiverFeedUserId
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (viewedAt?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (profilePhotoUrl?.hashCode() ?: 0)
        result = 31 * result + (latestCharmedAt?.hashCode() ?: 0)
        result = 31 * result + unViewedCharmsCount
        result = 31 * result + rewardableCoins
        result = 31 * result + receivedRewardableCoins
        result = 31 * result + (summaryMessage?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + isCharmRedesigned.hashCode()
        return result
    }

    /**
     * A null user leaves name and profilePhotoUrl unchanged. When the resolvers find nothing that
     * differs from the stored URL, the stored URL stays.
     */
    fun applyUser(feedUser: FeedUser?, isCharmRedesignLayout: Boolean) {
        if (feedUser != null) {
            name = feedUser.name
            // The layout flag picks the resolver, and an empty result falls back to the current
            // profilePhotoUrl through ifEmpty.
            profilePhotoUrl = (if (isCharmRedesignLayout) resolveCharmPhotoUrl(feedUser) else resolveDefaultPhotoUrl(feedUser))
                .ifEmpty { profilePhotoUrl }
        }
    }

    fun isUserVerified(): Boolean {
        return isUserVerified
    }

    fun setUserVerified(isUserVerified: Boolean) {
        this.isUserVerified = isUserVerified
    }
}
