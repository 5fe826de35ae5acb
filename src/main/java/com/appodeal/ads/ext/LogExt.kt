package com.appodeal.ads.ext

import android.util.Log

/** SDK-internal log line, under the caller's tag. */
fun logInternal(tag: String, message: String) {
    Log.d(tag, message)
}
