/*
 * Holds photo limits read from JSON: a maximum width, a maximum height and an optional
 * VerifyPhotoSize. equals, hashCode and toString all cover the same three fields.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

/**
 * The field: use-site target puts SerializedName on the backing fields, which is where Gson reads
 * it.
 */
class PhotoSetting(
    @field:SerializedName("max_width")
    var maxWidth: Int, @field:SerializedName("max_height")
    var maxHeight: Int, @field:SerializedName("verify_photo_size")
    var verifyPhotoSize: VerifyPhotoSize?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhotoSetting) return false

        if (maxWidth != other.maxWidth) return false
        if (maxHeight != other.maxHeight) return false
        if (verifyPhotoSize != other.verifyPhotoSize) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: width 1080, height 1920 and null verifyPhotoSize give 1080*31+1920 = 35400,
        // then 35400*31+0 = 1097400.
        var result = maxWidth
        result = 31 * result + maxHeight
        result = 31 * result + (verifyPhotoSize?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PhotoSetting(maxWidth=$maxWidth, maxHeight=$maxHeight, verifyPhotoSize=$verifyPhotoSize)"
    }

}
