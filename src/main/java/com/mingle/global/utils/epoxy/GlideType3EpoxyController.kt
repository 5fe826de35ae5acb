/*
 * Three-input typed Epoxy controller holding a Glide RequestManager that builds models and diffs
 * them on Epoxy's shared background handler.
 */
package com.mingle.global.utils.epoxy

import com.airbnb.epoxy.EpoxyAsyncUtil
import com.airbnb.epoxy.Typed3EpoxyController
import com.bumptech.glide.RequestManager

abstract class GlideType3EpoxyController<T, U, V>(val mGlide: RequestManager):
    Typed3EpoxyController<T, U, V>(EpoxyAsyncUtil.getAsyncBackgroundHandler(), EpoxyAsyncUtil.getAsyncBackgroundHandler())
