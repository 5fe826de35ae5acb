package com.mingle.twine.views.scalableview

/**
 * How a ScalableTextureView fits its content into its bounds.
 */
enum class ScalableType {
    FIT_CENTER,
    CENTER_CROP
}
