/*
 * Field is named search_result so the JSON key matches without annotation.
 */
package com.mingle.twine.models.response

import com.mingle.twine.models.FeedVideo

data class VideoFeedResponse(
    val search_result: List<FeedVideo>
)
