/*
 * Holds the form fields of an S3 presigned POST as received in JSON. It passes them between
 * Android components as a Parcelable and turns them back into form parameters with toMap. create
 * delegates to the Parcel constructor, whose nine reads must mirror the nine writes one for one. A
 * new field must be added at the same position in both. Null fields survive the round trip because
 * writeString and readString carry nulls.
 */
package com.mingle.global.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class S3Field(
    @SerializedName("key")
    val key: String?,
    @SerializedName("Content-Type")
    val contentType: String?,
    @SerializedName("success_action_status")
    val successActionStatus: String?,
    @SerializedName("acl")
    val acl: String?,
    @SerializedName("policy")
    val policy: String?,
    @SerializedName("x-amz-credential")
    val xAmzCredential: String?,
    @SerializedName("x-amz-algorithm")
    val xAmzAlgorithm: String?,
    @SerializedName("x-amz-date")
    val xAmzDate: String?,
    @SerializedName("x-amz-signature")
    val xAmzSignature: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Uses the same keys as the SerializedName annotations, in declaration order, because a
     * LinkedHashMap keeps insertion order. Null values stay in the map, so a caller that builds a
     * form from it must handle them.
     */
    fun toMap(): LinkedHashMap<String, String?> {
        return linkedMapOf(
            "key" to key,
            "Content-Type" to contentType,
            "success_action_status" to successActionStatus,
            "acl" to acl,
            "policy" to policy,
            "x-amz-credential" to xAmzCredential,
            "x-amz-algorithm" to xAmzAlgorithm,
            "x-amz-date" to xAmzDate,
            "x-amz-signature" to xAmzSignature
        )
    }

    // Custom parceler: fields are written and read in declaration order
    companion object : Parceler<S3Field> {
        override fun create(parcel: Parcel): S3Field {
            return S3Field(parcel)
        }

        override fun S3Field.write(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeString(contentType)
            parcel.writeString(successActionStatus)
            parcel.writeString(acl)
            parcel.writeString(policy)
            parcel.writeString(xAmzCredential)
            parcel.writeString(xAmzAlgorithm)
            parcel.writeString(xAmzDate)
            parcel.writeString(xAmzSignature)
        }
    }
}
