/*
 * Holds the reply to a photo upload request: a nullable list of presigned S3 POST forms and the
 * nullable photo record.
 */
package com.mingle.twine.models.response.amazons3

import com.google.gson.annotations.SerializedName
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.twine.models.UserPhoto

data class S3PhotoResponse(

    @SerializedName("presigned_post")
    val preSignedPost: ArrayList<S3PreSignedPost>?,

    @SerializedName("photo")
    val photo: UserPhoto?
)
