package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName
import com.mingle.twine.models.FeedUser

/**
 * One page of the users online now, with the number of pages there are.
 */
data class WhoOnlineResponse(
    @SerializedName("search_result")
    val searchResult: ArrayList<FeedUser> = ArrayList(),
    @SerializedName("total_pages")
    val totalPages: Int = 0
)
