/*
 * Holds the video, thumbnail and audio URLs of a message's media, mapped by Gson, plus state and
 * progress values. Equality compares all five fields through InboxUtils.objectsEqual, but the hash
 * combines only the three URLs, so objects that differ only in state or progress still hash alike.
 */
package com.mingle.inbox.model

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.utils.InboxUtils
import java.io.Serializable

class InboxMediaInfo : Serializable {
    @SerializedName("video_url")
    @JvmField
    var videoUrl: String? = null
    @SerializedName("thumbnail_url")
    @JvmField
    var thumbnailUrl: String? = null
    @SerializedName("audio_url")
    @JvmField
    var audioUrl: String? = null
    @JvmField
    var state: Int = 0
    @JvmField
    var progress: Float = 0.toFloat()

    override fun equals(obj: Any?): Boolean {
        if (obj is InboxMediaInfo) {
            if (!InboxUtils.objectsEqual(videoUrl, obj.videoUrl)) {
                return false
            }
            if (!InboxUtils.objectsEqual(thumbnailUrl, obj.thumbnailUrl)) {
                return false
            }
            if (!InboxUtils.objectsEqual(audioUrl, obj.audioUrl)) {
                return false
            }
            if (!InboxUtils.objectsEqual(state, obj.state)) {
                return false
            }
            if (!InboxUtils.objectsEqual(progress, obj.progress)) {
                return false
            }
            return true
        }
        return super.equals(obj)
    }

    override fun hashCode(): Int {
        // Combines the URL hashes with the usual multiplier of 31, and a null URL adds 0, so three
        // null URLs give a hash of 0.
        var result = if (videoUrl != null) videoUrl!!.hashCode() else 0
        result = 31 * result + if (thumbnailUrl != null) thumbnailUrl!!.hashCode() else 0
        result = 31 * result + if (audioUrl != null) audioUrl!!.hashCode() else 0

        return result
    }
}
