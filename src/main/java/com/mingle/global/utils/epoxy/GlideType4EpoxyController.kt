/*
 * Four-input typed Epoxy controller holding a Glide RequestManager that builds models and diffs
 * them on Epoxy's shared background handler.
 */
package com.mingle.global.utils.epoxy

import com.airbnb.epoxy.EpoxyAsyncUtil
import com.airbnb.epoxy.Typed4EpoxyController
import com.bumptech.glide.RequestManager

abstract class GlideType4EpoxyController<T, U, V, W>(val mGlide: RequestManager):
    Typed4EpoxyController<T, U, V, W>(EpoxyAsyncUtil.getAsyncBackgroundHandler(), EpoxyAsyncUtil.getAsyncBackgroundHandler())
