/*
 * Two-input typed Epoxy controller holding a Glide RequestManager; callers may pass their own
 * model-building handler, while diffing stays on Epoxy's background handler.
 */
package com.mingle.global.utils.epoxy

import android.os.Handler

import com.airbnb.epoxy.EpoxyAsyncUtil
import com.airbnb.epoxy.Typed2EpoxyController
import com.bumptech.glide.RequestManager

abstract class GlideTyped2EpoxyController<T, U>(val mGlide: RequestManager, modelBuildingHandler: Handler = EpoxyAsyncUtil.getAsyncBackgroundHandler()):
    Typed2EpoxyController<T, U>(modelBuildingHandler, EpoxyAsyncUtil.getAsyncBackgroundHandler())
