/*
 * Holds one chat message as Gson reads it from API JSON, plus client-side fields such as local
 * file paths, YouTube id state, flash-view, blur and report flags. Equality runs through isSameAs,
 * which compares most fields one by one with InboxUtils.objectsEqual and stops at the first
 * mismatch. hashCode mixes only id and inboxUserId, both of which isSameAs compares, so equal
 * messages always hash alike. The companion holds the string values that messageType and status
 * are matched against, and the int view-type codes.
 */
package com.mingle.inbox.model

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.utils.InboxUtils
import java.io.Serializable

class InboxMessage : Serializable {
    // Start api properties
    @JvmField @SerializedName("user_id") var inboxUserId: Int = 0
    @JvmField @SerializedName("user") var user: InboxUser? = null
    /**
     * With no SerializedName, Gson matches this field to the JSON key "id" by its field name.
     */
    @JvmField var id: Long = 0
    @JvmField @SerializedName("content") var content: String? = null
    @JvmField @SerializedName("conversation_id") var conversationId: Int = 0
    @JvmField @SerializedName("created_at") var createdAt: String? = null
    @JvmField @SerializedName("attached_audio") var attachedAudio: InboxMediaInfo? = null
    @JvmField @SerializedName("attached_video") var attachedVideo: InboxMediaInfo? = null
    @JvmField @SerializedName("attached_photo") var attachedPhoto: InboxPhotoInfo? = null
    /**
     * Private, so it is read and written only through getGiphyContent and setGiphyContent.
     */
    @SerializedName("giphy_content") private var giphyContent: InboxGiphyContent? = null
    @JvmField @SerializedName("message_type") var messageType: String? = null
    @JvmField @SerializedName("status") var status: String? = null
    @JvmField @SerializedName("flash_duration") var flashDuration: Int = 0
    @JvmField @SerializedName("viewed_at") var viewedAt: Long = 0
    @JvmField @SerializedName("seen_by_user_ids") var seenByInboxUserIds: ArrayList<Int>? = null
    @JvmField @SerializedName("sticker_url") var stickerUrl: String? = null
    /**
     * Private; read only by isNotEligibleForContact and isSameAs.
     */
    @SerializedName("error_type") private var errorType: String? = null
    // End api properties
    @JvmField var photoPath: String? = null
    @JvmField var audioPath: String? = null
    @JvmField var videoPath: String? = null
    /**
     * Backs the isParsedYoutubeId() and setParsedYoutubeId accessors below, and is compared in
     * isSameAs.
     */
    private var isParsedYoutubeId: Boolean = false
    @JvmField var youtubeId: String? = null
    @JvmField var isLocal: Boolean = false
    @JvmField var isViewingFlashMessage: Boolean = false
    @JvmField var thumbnailUrl: String? = null
    /**
     * Starts true. Neither this nor isReported is checked by isSameAs.
     */
    @JvmField var isBlurred: Boolean = true
    @JvmField var isReported: Boolean = false

    /**
     * True only on an exact, case-sensitive match, so a null errorType gives false.
     */
    val isNotEligibleForContact: Boolean
        get() = "not_eligible_for_contact" == errorType

    fun getGiphyContent(): InboxGiphyContent? {
        return giphyContent
    }

    fun setGiphyContent(giphyContent: InboxGiphyContent?) {
        this.giphyContent = giphyContent
    }

    /**
     * Returns false on null. user, seenByInboxUserIds, isBlurred and isReported are not compared,
     * so two messages that differ only in isBlurred still count as the same.
     */
    fun isSameAs(anotherMessage: InboxMessage?): Boolean {
        if (anotherMessage == null) return false
        if (!InboxUtils.objectsEqual(inboxUserId, anotherMessage.inboxUserId)) return false
        if (!InboxUtils.objectsEqual(id, anotherMessage.id)) return false
        if (!InboxUtils.objectsEqual(content, anotherMessage.content)) return false
        if (!InboxUtils.objectsEqual(conversationId, anotherMessage.conversationId)) return false
        if (!InboxUtils.objectsEqual(createdAt, anotherMessage.createdAt)) return false
        if (!InboxUtils.objectsEqual(attachedAudio, anotherMessage.attachedAudio)) return false
        if (!InboxUtils.objectsEqual(attachedPhoto, anotherMessage.attachedPhoto)) return false
        if (!InboxUtils.objectsEqual(attachedVideo, anotherMessage.attachedVideo)) return false
        if (!InboxUtils.objectsEqual(giphyContent, anotherMessage.giphyContent)) return false
        if (!InboxUtils.objectsEqual(status, anotherMessage.status)) return false
        if (!InboxUtils.objectsEqual(photoPath, anotherMessage.photoPath)) return false
        if (!InboxUtils.objectsEqual(videoPath, anotherMessage.videoPath)) return false
        if (!InboxUtils.objectsEqual(audioPath, anotherMessage.audioPath)) return false
        if (!InboxUtils.objectsEqual(isLocal, anotherMessage.isLocal)) return false
        if (!InboxUtils.objectsEqual(flashDuration, anotherMessage.flashDuration)) return false
        if (!InboxUtils.objectsEqual(viewedAt, anotherMessage.viewedAt)) return false
        if (!InboxUtils.objectsEqual(isViewingFlashMessage, anotherMessage.isViewingFlashMessage)) return false
        if (!InboxUtils.objectsEqual(thumbnailUrl, anotherMessage.thumbnailUrl)) return false
        if (!InboxUtils.objectsEqual(youtubeId, anotherMessage.youtubeId)) return false
        if (!InboxUtils.objectsEqual(isParsedYoutubeId, anotherMessage.isParsedYoutubeId)) return false
        if (!InboxUtils.objectsEqual(messageType, anotherMessage.messageType)) return false
        if (!InboxUtils.objectsEqual(stickerUrl, anotherMessage.stickerUrl)) return false
        return InboxUtils.objectsEqual(errorType, anotherMessage.errorType)
    }

    /**
     * Any InboxMessage goes to isSameAs. Other types fall back to Any.equals.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is InboxMessage) {
            isSameAs(other)
        } else super.equals(other)
    }

    fun isParsedYoutubeId(): Boolean {
        return isParsedYoutubeId
    }

    fun setParsedYoutubeId(parsedYoutubeId: Boolean) {
        isParsedYoutubeId = parsedYoutubeId
    }

    /**
     * For example, id 5 and inboxUserId 7 give 5.hashCode() = 5, then 31 * 5 + 7 = 162.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + inboxUserId
        return result
    }

    companion object {
        /**
         * Int codes, separate from the messageType strings below.
         */
        const val MINGLE_MESSAGE_TYPE_SYSTEM = 0
        const val MINGLE_MESSAGE_TYPE_RIGHT = 1
        const val MINGLE_MESSAGE_TYPE_LEFT = 2
        const val MINGLE_MESSAGE_TYPE_EMPTY = 3

        /**
         * Matched against messageType. Note that the photo value is the plural "photos".
         */
        const val MESSAGE_TYPE_TEXT = "text"
        const val MESSAGE_TYPE_PHOTO = "photos"
        const val MESSAGE_TYPE_AUDIO = "audio"
        const val MESSAGE_TYPE_VIDEO = "video"
        const val MESSAGE_TYPE_GIPHY = "giphy"
        const val MESSAGE_TYPE_STICKER = "sticker"

        /**
         * Values for the status field.
         */
        const val SUCCESSFUL_MESSAGE = "successful"
        const val FAILED_MESSAGE = "failed"

        const val DRAFT_MESSAGE_ID = -1

        const val MINGLE_LEFT_MESSAGE_PATTERN = "JUST_LEFT_CONVERSATION"
    }
}
