/*
 * Holds the reply to a video upload request: a nullable list of presigned S3 POST forms and the
 * nullable video record.
 */
package com.mingle.twine.models.response.amazons3

import com.google.gson.annotations.SerializedName
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.twine.models.UserVideo

data class S3VideoResponse(

    @SerializedName("presigned_post")
    val preSignedPost: ArrayList<S3PreSignedPost>?,

    @SerializedName("video")
    val video: UserVideo?
)
