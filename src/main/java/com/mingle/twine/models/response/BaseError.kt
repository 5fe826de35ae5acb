package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Body of a failed API call; errorCode is the server's error type, such as "under_maintenance".
 */
data class BaseError(
    @SerializedName("error_type")
    val errorCode: String? = null,
    @SerializedName("message")
    val errorMessage: String? = null,
    @SerializedName("error")
    val error: String? = null
)
