package com.mingle.global.utils.epoxy

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.RequestManager

abstract class GlideEpoxyModelWithHolder<T : GlideEpoxyHolder>: EpoxyModelWithHolder<T>() {
    lateinit var glide: RequestManager
    override fun I(holder: T) {
        super.I(holder)
        holder.imageViews.forEach {
            glide.k(it)
        }
    }
}
