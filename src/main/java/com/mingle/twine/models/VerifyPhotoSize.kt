package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

/**
 * Size a verification photo is resized to. A data class, so PhotoSetting's equals compares it by
 * value.
 */
data class VerifyPhotoSize(
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
)
