/*
 * Pairs the upload URL with its form fields and makes the pair Parcelable, nesting S3Field as its
 * own Parcelable. write stores the url string first and then the fields. The Parcel constructor
 * reads them back in that order, loading S3Field through its class loader so the nested object can
 * be recreated.
 */
package com.mingle.global.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class S3PreSignedPost(
    @SerializedName("url")
    val url: String?,
    @SerializedName("fields")
    val fields: S3Field?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable<S3Field>(S3Field::class.java.classLoader)
    )

    companion object : Parceler<S3PreSignedPost> {
        override fun create(parcel: Parcel): S3PreSignedPost {
            return S3PreSignedPost(parcel)
        }

        override fun S3PreSignedPost.write(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeParcelable(fields, flags)
        }
    }
}
