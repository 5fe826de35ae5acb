package com.mingle.sticker.models

import com.google.gson.annotations.SerializedName

/**
 * The renditions of one Giphy item that the app uses: the row preview (fixed height), and the
 * small and full versions sent in a message as its mobile and desktop URLs. Any of them may be
 * missing.
 */
data class GiphyImages(
    @SerializedName("fixed_height")
    val displayImage: GiphyImage?,
    @SerializedName("downsized")
    val mobile: GiphyImage?,
    @SerializedName("original")
    val desktop: GiphyImage?
)
