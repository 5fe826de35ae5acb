/*
 * Gson fills users from search_result and pagination from meta; message uses its own name.
 */
package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName
import com.mingle.twine.models.FeedUser

data class FeedUserResponse(
    @SerializedName("search_result")
    var users: ArrayList<FeedUser>,
    @SerializedName("meta")
    val pagination: Meta,
    val message: String
)
