/*
 * Phases reported by NetworkState: in progress, done, or failed.
 */
package com.mingle.sticker.data

enum class Status {
    RUNNING, SUCCESS, FAILED
}
