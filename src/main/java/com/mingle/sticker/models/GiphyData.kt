/*
 * One sticker item with its id, type and optional image set.
 */
package com.mingle.sticker.models

data class GiphyData(
    val id: String,
    val type: String,
    val images: GiphyImages?
)
