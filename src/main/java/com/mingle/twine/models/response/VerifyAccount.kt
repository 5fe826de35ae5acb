package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Result of linking a Google account; name is the account's name, possibly absent.
 */
data class VerifyAccount(
    @SerializedName("name")
    val name: String? = null
)
