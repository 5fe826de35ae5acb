/*
 * Base class for a user's media items: an id, a note from the server and a local path. Equality
 * and hashCode use only id, so two instances with the same id but different other fields are equal
 * and merge in sets and map keys. The status constants are plain strings.
 */
package com.mingle.twine.models

import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Objects
import kotlin.jvm.JvmField

open class UserMedia {
    @PrimaryKey
    @JvmField
    var id: Int = 0
    @JvmField
    @SerializedName("response_note")
    var responseNote: String? = null
    /**
     * Non-null; an empty string means there is no local copy.
     */
    @JvmField
    var localUrl: String = ""
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Comparing javaClass means a UserPhoto never equals a plain UserMedia, even when the ids
        // match.
        if (o == null || javaClass != o.javaClass) return false
        val userMedia = o as UserMedia
        return id == userMedia.id
    }

    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    companion object {
        const val UNAPPROVED = "unapproved"
        const val APPROVED = "approved"
        const val BANNED = "banned"
        const val UNAVAILABLE = "unavailable"
    }
}
