/*
 * Single-input typed Epoxy controller holding a Glide RequestManager; model building uses the
 * passed handler and diffing uses Epoxy's background handler.
 */
package com.mingle.global.utils.epoxy

import android.os.Handler

import com.airbnb.epoxy.EpoxyAsyncUtil
import com.airbnb.epoxy.TypedEpoxyController
import com.bumptech.glide.RequestManager

abstract class GlideTypedEpoxyController<T>(val mGlide: RequestManager, modelBuildingHandler: Handler = EpoxyAsyncUtil.getAsyncBackgroundHandler()): TypedEpoxyController<T>(modelBuildingHandler, EpoxyAsyncUtil.getAsyncBackgroundHandler())
