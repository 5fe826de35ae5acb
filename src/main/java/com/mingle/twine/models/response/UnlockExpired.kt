package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Result of unlocking all fans for a while; empty or null when nothing was unlocked.
 */
data class UnlockExpired(
    @SerializedName("unlocked_fans_until")
    val unlockedFansUntil: String? = null
)
