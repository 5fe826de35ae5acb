// Stand-in for Appodeal consent SDK's com.appodeal.consent.ConsentManagerError.
package com.appodeal.consent

sealed class ConsentManagerError(message: String?, cause: Throwable?) : Exception(message, cause) {
    class RequestError(message: String? = null, cause: Throwable? = null) : ConsentManagerError(message, cause)
    class ServerError(message: String?) : ConsentManagerError(message, null)
    class InternalError(message: String?) : ConsentManagerError(message, null)
}
