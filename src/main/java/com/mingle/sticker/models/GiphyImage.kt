/*
 * One image rendition: an optional url plus its width and height.
 */
package com.mingle.sticker.models

data class GiphyImage(
    val url: String?,
    val width: Int,
    val height: Int
)
