package com.mingle.global.result

import androidx.lifecycle.Observer

/**
 * [EventObserver]
 * Wraps a lambda as Observer that is called only with content not yet handled.
 *
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        // Events that were already handled are skipped, so a value delivered again to a new
        // observer does not run the lambda twice.
        value.contentIfNotHandled?.let {
            onEventUnhandledContent(it)
        }
    }
}
