/*
 * A photo attachment holding only the URL from API JSON. equals and hashCode both depend on
 * photoUrl alone, so two instances with the same URL are equal.
 */
package com.mingle.inbox.model

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.utils.InboxUtils
import java.io.Serializable

class InboxPhotoInfo : Serializable {
    @SerializedName("photo_url")
    @JvmField
    var photoUrl: String? = null

    override fun equals(other: Any?): Boolean {
        return if (other is InboxPhotoInfo) {
            InboxUtils.objectsEqual(photoUrl, other.photoUrl)
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        // A null URL hashes to 0.
        return photoUrl?.hashCode() ?: 0
    }
}
