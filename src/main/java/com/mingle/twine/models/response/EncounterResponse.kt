/*
 * Gson maps snake_case JSON keys onto two nullable fields; absent keys leave them null.
 */
package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

data class EncounterResponse(
    @SerializedName("potential_match_with_user_id")
    val potentialMatchWithUserId: Int?,
    @SerializedName("compatibility_description")
    val compatibilityDescription: String?
)
