/*
 * One response page: its sticker list and pagination, either possibly absent.
 */
package com.mingle.sticker.models

data class Giphy(
    val data: List<GiphyData>?,
    val pagination: Pagination?
)
