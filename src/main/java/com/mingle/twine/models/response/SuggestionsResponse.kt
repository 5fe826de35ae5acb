package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * The texts the server suggests for the keywords sent (about-me texts or icebreakers).
 */
data class SuggestionsResponse(
        @SerializedName("suggestions")
        val suggestions: ArrayList<String?>?
)
