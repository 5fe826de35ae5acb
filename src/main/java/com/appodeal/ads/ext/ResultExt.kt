/*
 * Wraps any receiver as a successful Result, or a throwable as a failed one.
 */
package com.appodeal.ads.ext

fun <T> T.asSuccess(): Result<T> = Result.success(this)

fun <T> Throwable.asFailure(): Result<T> = Result.failure(this)
