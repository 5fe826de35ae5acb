/*
 * Holds one media album's id, name, data, MIME type, modification time and item count, and carries
 * it across an Android Parcel. New instances come from a Parcel through CREATOR. writeToParcel
 * writes the six fields in the same order that the init block reads them back.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class Album protected constructor(`in`: Parcel) : Parcelable {
    private var id: String?
    private var name: String?
    private var data: String?
    private var mimeType: String?
    private var dateModified: Long
    private var count: Int

    /**
     * The write order must match the init block: four strings, then the Long, then the Int. If
     * either side is reordered, values are read into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(data)
        dest.writeString(mimeType)
        dest.writeLong(dateModified)
        dest.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val ALBUM_ID_ALL = "bucket-all"
        const val ALBUM_NAME_ALL = "All Media"
        const val ALBUM_NAME_ALL_PHOTOS = "All Photos"
        const val ALBUM_NAME_ALL_VIDEOS = "All Videos"

        @JvmField
        val CREATOR: Parcelable.Creator<Album> = object : Parcelable.Creator<Album> {
            // Hands off to the protected constructor, so the Parcel must be positioned at data
            // written by writeToParcel.
            override fun createFromParcel(`in`: Parcel): Album? {
                return Album(`in`)
            }

            override fun newArray(size: Int): Array<Album?> {
                return arrayOfNulls<Album>(size)
            }
        }
    }

    init {
        id = `in`.readString()
        name = `in`.readString()
        data = `in`.readString()
        mimeType = `in`.readString()
        dateModified = `in`.readLong()
        count = `in`.readInt()
    }
}
