/*
 * Writes debug log lines under one tag, shortening long messages and appending the current thread.
 */
package com.appodeal.consent.logger

import android.util.Log

internal object ConsentLog {

    fun log(message: String) {
        log(message, null)
    }

    fun log(message: String, throwable: Throwable?) {
        // A 250-character message keeps only its first 100 and last 20 characters.
        val maskedMessage = if (message.length > 200) {
            message.take(100) + "..." + message.takeLast(20)
        } else {
            message
        }
        Log.d("ConsentManager", "$maskedMessage, thread ${Thread.currentThread()}", throwable)
    }
}
