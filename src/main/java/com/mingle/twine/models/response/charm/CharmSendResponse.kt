package com.mingle.twine.models.response.charm

import com.google.gson.annotations.SerializedName

/**
 * Result of sending a charm: the charms left to send today.
 */
data class CharmSendResponse(
    @SerializedName("number_of_remaining_charm_by_watching_ads_today")
    val remainingSayHiToday: Int = 0
)
