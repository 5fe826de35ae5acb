package com.mingle.sticker.models

/**
 * Giphy's paging block; count is the number of items in the page just returned.
 */
data class Pagination(
    val count: Int
)
