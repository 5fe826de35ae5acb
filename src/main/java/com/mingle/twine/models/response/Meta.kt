package com.mingle.twine.models.response

import com.google.gson.annotations.SerializedName

/**
 * Paging info of a feed user list. A null or empty nextCursor means there is no further page;
 * totalCount is null when the server leaves it out.
 */
class Meta {

    @SerializedName("total_count")
    val totalCount: Int? = null

    @SerializedName("next_cursor")
    val nextCursor: String? = null
}
