package com.mingle.global.result

/**
 * [Event]
 *
 * Wraps content that should be handled only once.
 * [contentIfNotHandled] returns the content the first time and null afterwards;
 * [peekContent] always returns it.
 */
open class Event<out T>(private val content: T) {
    private var handled = false
    val contentIfNotHandled: T?
        get() = when {
            handled -> null
            else -> {
                // The flag is set before the content is returned, so any later read gets null,
                // even from another caller.
                handled = true
                content
            }
        }
    fun peekContent(): T = content
}
