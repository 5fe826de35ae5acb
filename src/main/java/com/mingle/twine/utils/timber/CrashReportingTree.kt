/*
 * A Timber tree that ignores verbose, debug and info logs and sends every other priority to
 * Crashlytics as a recorded exception.
 */
package com.mingle.twine.utils.timber

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashReportingTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        when (priority) {
            Log.VERBOSE, Log.DEBUG, Log.INFO -> {
            }

            else -> {
                // The given throwable keeps its own stack trace; without one, the message is
                // wrapped in a new Exception so Crashlytics still gets an entry.
                val e = when {
                    throwable != null -> throwable
                    else -> Exception(message)
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
