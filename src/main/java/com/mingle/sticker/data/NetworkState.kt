/*
 * Describes a loading phase; success and running reuse one shared instance each, while failed
 * builds a new state holding the given throwable.
 */
package com.mingle.sticker.data

data class NetworkState private constructor(
    val status: Status,
    val throwable: Throwable? = null
) {
    companion object {
        private val successState = NetworkState(Status.SUCCESS)
        private val runningState = NetworkState(Status.RUNNING)

        fun failed(throwable: Throwable?) = NetworkState(
            Status.FAILED,
            throwable
        )

        fun success() = successState

        fun running() = runningState
    }
}
