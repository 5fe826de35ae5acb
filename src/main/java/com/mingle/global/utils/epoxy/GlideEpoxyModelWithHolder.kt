/*
 * Model base that cancels Glide loads on every holder image view at unbind; glide must be assigned
 * before unbind runs.
 */
package com.mingle.global.utils.epoxy

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.RequestManager

abstract class GlideEpoxyModelWithHolder<T : GlideEpoxyHolder>: EpoxyModelWithHolder<T>() {
    lateinit var glide: RequestManager
    override fun unbind(holder: T) {
        super.unbind(holder)
        holder.imageViews.forEach {
            glide.clear(it)
        }
    }
}
