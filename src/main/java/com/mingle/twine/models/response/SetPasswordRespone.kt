package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Result of setting or changing the password; email is null when the server leaves it out.
 */
data class SetPasswordRespone(
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("can_logout")
    val canLogout: Boolean = false
)
