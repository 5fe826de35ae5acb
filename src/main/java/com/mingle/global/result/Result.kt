package com.mingle.global.result

/**
 * [Result]
 *
 * Wraps a value that can be in a finite number of states.
 */
sealed class Result<out R> {
    /**
     * Success allows null data, so callers must handle a successful result that has no value.
     */
    data class Success<out T>(val data: T?) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    object Loading : Result<Nothing>()
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            // Loading is a single object, so it is matched by equality rather than by type.
            Loading -> "Loading"
        }
    }
}
