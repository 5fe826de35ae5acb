package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Result of unlocking one fan: the new fan count and the unlocks left today.
 */
data class UnlockFan(
    @SerializedName("my_fans_count")
    val myFansCount: Int = 0,
    @SerializedName("number_of_remaining_fans_to_unlock_today")
    val remainingFansToUnlockToday: Int = 0
)
