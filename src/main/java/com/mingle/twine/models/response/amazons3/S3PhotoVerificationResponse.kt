/*
 * Holds the reply to a verification photo upload: the presigned S3 POST forms and the photo
 * record, both declared non-null.
 */
package com.mingle.twine.models.response.amazons3

import com.google.gson.annotations.SerializedName
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.twine.models.UserPhoto

data class S3PhotoVerificationResponse(

    @SerializedName("presigned_post")
    val preSignedPost: ArrayList<S3PreSignedPost>,

    @SerializedName("verification_photo")
    val photo: UserPhoto
)
