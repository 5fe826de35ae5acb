/*
 * Gson reads valid and error_type; errorType is nullable, so it may be absent.
 */
package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

data class ValidateAttribute(
        @SerializedName("valid")
        val valid: Boolean,
        @SerializedName("error_type")
        val errorType: String?
)
