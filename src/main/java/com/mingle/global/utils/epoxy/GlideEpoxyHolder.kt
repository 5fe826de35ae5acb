/*
 * Holder base listing the image views Glide must clear on unbind.
 */
package com.mingle.global.utils.epoxy

import android.widget.ImageView

abstract class GlideEpoxyHolder: BaseEpoxyHolder() {
    abstract val imageViews: List<ImageView>
}
