@file:JvmName("CommonExt")

package com.mingle.global.extensions

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * run the action [action] if the fragment is added into the activity
 */
inline fun Fragment.runIfAdded(action: (FragmentActivity) -> Unit) {
    val activity = this.activity
    // Both checks are needed because activity can be set while the fragment is not added.
    if (activity != null && isAdded) {
        action(activity)
    }
}

/**
 * Runs [action] on a new editor of these preferences and applies it,
 * as a computation task.
 */
inline fun SharedPreferences.edit(crossinline action: SharedPreferences.Editor.() -> Unit) {
    // The write happens on a background thread, so a read made right after this call may not yet
    // see the new value.
    runComputationTask {
        // This calls the member edit(), since members win over extensions, so this does not
        // recurse.
        val editor = edit()
        action(editor)
        editor.apply()
    }
}

/**
 * Stores [value] under [key] with the editor call matching its type.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    // Only these five types are stored. Null and any other type fall through and write nothing, so
    // a null value does not remove the key.
    when (value) {
        is String -> edit { putString(key, value) }
        is Int -> edit { putInt(key, value) }
        is Boolean -> edit { putBoolean(key, value) }
        is Float -> edit { putFloat(key, value) }
        is Long -> edit { putLong(key, value) }
    }
}

/**
 * Runs [block] after [delayMillis] milliseconds in the lifecycle scope.
 */
fun LifecycleOwner.postDelayed(delayMillis: Long, block: () -> Unit) {
    lifecycleScope.launch {
        // If the scope is cancelled during the delay, block never runs.
        delay(delayMillis)
        block()
    }
}

/**
 * Runs [block] after [delayMillis] milliseconds in the view model scope.
 */
fun ViewModel.postDelayed(delayMillis: Long, block: () -> Unit) {
    viewModelScope.launch {
        delay(delayMillis)
        block()
    }
}

/**
 * Runs [block] after [delayMillis] milliseconds in this scope.
 */
fun CoroutineScope.postDelayed(delayMillis: Long, block: () -> Unit) {
    launch {
        delay(delayMillis)
        block()
    }
}

/**
 * Runs [block] on the computation dispatcher, logging any exception it throws.
 */
fun runComputationTask(block: () -> Unit) {
    val handler = CoroutineExceptionHandler { _, exception ->
        Timber.d(exception)
    }
    // This scope belongs to no lifecycle and is never cancelled. Exceptions are only logged at
    // debug level instead of crashing.
    CoroutineScope(Dispatchers.Default + handler).launch {
        block()
    }
}

/**
 * Runs [block] on the computation dispatcher in the view model scope.
 */
fun ViewModel.runComputationTask(block: suspend () -> Unit) {
    // No exception handler is added here, so failures go to viewModelScope's handling.
    viewModelScope.launch(Dispatchers.Default) {
        block()
    }
}

/**
 * Runs [block] on the IO dispatcher in the lifecycle scope.
 */
fun LifecycleOwner.runIOTask(block: suspend () -> Unit) {
    lifecycleScope.launch(Dispatchers.IO) {
        block()
    }
}

/**
 * Runs [block] on the IO dispatcher in the view model scope.
 */
fun ViewModel.runIOTask(block: suspend () -> Unit) {
    viewModelScope.launch(Dispatchers.IO) {
        block()
    }
}
