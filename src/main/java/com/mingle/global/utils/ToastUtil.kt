/*
 * Shows a short message to the user from any thread by running the work on the main looper. A
 * Toast is tried first. Only if building or showing it throws does the code fall back to a
 * Snackbar in the activity's content view. A null context or an empty message is logged and
 * skipped.
 */
package com.mingle.global.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar

import timber.log.Timber

object ToastUtil {
    @JvmStatic
    fun showToast(context: Context?, message: String?) {
        showToastOnMainThread(context, message)
    }

    @Suppress("ThrowableNotThrown")
    @JvmStatic
    fun showToastOnMainThread(
        context: Context?,
        message: String?,
        duration: Int = Toast.LENGTH_SHORT,
    ) {
        if (context == null || message.isNullOrEmpty()) {
            Timber.w("ToastHelper context is null; cannot show Toast or Snackbar")
            return
        }
        // The Toast is built from the application context. The original context is still passed
        // along because the Snackbar fallback needs an Activity.
        val applicationContext = context.applicationContext
        val runnable = Runnable {
            showToastOrSnackbar(applicationContext, message, duration, context)
        }

        // On the main thread the message shows at once. From any other thread it is posted to the
        // main looper and appears after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    private fun showToastOrSnackbar(
        applicationContext: Context, message: String, duration: Int, context: Context
    ) {
        val exception = try {
            Toast.makeText(applicationContext, message, duration).show()
            null
        } catch (e: Exception) {
            e
        }

        if (exception != null) {
            Timber.d(exception)

            // The Snackbar fallback applies only to an Activity that is neither finishing nor
            // destroyed. Any other context gets only the debug log.
            if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                val snackbarContainer =
                    context.findViewById<View>(android.R.id.content) // content view of the host activity

                if (snackbarContainer != null) {
                    // Any duration other than LENGTH_LONG, including custom values, maps to a
                    // short Snackbar.
                    val snackDuration = if (duration == Toast.LENGTH_LONG)
                        Snackbar.LENGTH_LONG
                    else
                        Snackbar.LENGTH_SHORT

                    try {
                        Snackbar.make(snackbarContainer, message, snackDuration).show()
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to show Snackbar")
                    }
                }
            }
        }
    }
}
