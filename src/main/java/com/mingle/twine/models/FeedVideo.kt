/*
 * Holds a video entry with its owner, filled by Gson into private fields that nothing here exposes
 * except through toString. Equality covers all five fields, so two videos match only when id,
 * name, both URLs and user agree.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

class FeedVideo {
    private var id: Int? = null
    private var name: String? = null
    @SerializedName("full_url")
    private var fullUrl: String? = null
    @SerializedName("large_thumbnail_url")
    private var largeThumbnailUrl: String? = null

    private var user: VideoUser? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is FeedVideo) return false
        val feedVideo = o as FeedVideo?

        if (id != feedVideo!!.id) return false
        if (name != feedVideo.name) return false
        if (fullUrl != feedVideo.fullUrl) return false
        if (largeThumbnailUrl != feedVideo.largeThumbnailUrl) return false
        return if (user != feedVideo.user) false else true

    }

    /**
     * Folds each field's hash with the factor 31 in declaration order, using 0 for null. These are
     * the same fields equals compares, which keeps equal objects at equal hashes.
     */
    override fun hashCode(): Int {
        var result = if (id != null) id!!.hashCode() else 0
        result = 31 * result + if (name != null) name!!.hashCode() else 0
        result = 31 * result + if (fullUrl != null) fullUrl!!.hashCode() else 0
        result = 31 * result + if (largeThumbnailUrl != null) largeThumbnailUrl!!.hashCode() else 0
        result = 31 * result + if (user != null) user!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "FeedVideo(id=$id, name=$name, fullUrl=$fullUrl, largeThumbnailUrl=$largeThumbnailUrl, user=$user)"
    }
}
