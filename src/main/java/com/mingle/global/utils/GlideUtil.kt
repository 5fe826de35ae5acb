package com.mingle.global.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.core.util.Consumer
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Starts Glide loads only for contexts that can still take them.
 */
object GlideUtil {
    /**
     * Hands the context's RequestManager to [action]; nothing runs for a null context or an
     * activity that is finishing or destroyed, where Glide would throw.
     */
    @JvmStatic
    fun withRequestManager(context: Context?, action: Consumer<RequestManager>) {
        if (context == null) return
        val activity = findActivity(context)
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        action.accept(Glide.with(context))
    }

    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
