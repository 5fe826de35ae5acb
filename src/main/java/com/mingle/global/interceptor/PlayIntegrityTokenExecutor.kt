/*
 * Obtains a Play Integrity token for a request hash and returns it as a Result. getToken holds a
 * mutex while it builds a prepare-then-request Task chain and waits on it in a suspending bridge.
 * A failure of either step posts a failure event on the default EventBus before the failure Result
 * is returned. The companion's name table supplies readable names for the error codes in that
 * event.
 */
package com.mingle.global.interceptor

import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.StandardIntegrityException
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.mingle.global.model.eventbus.PlayIntegrityTokenFailureEvent
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.resume

class PlayIntegrityTokenExecutor(
    private val integrityManager: StandardIntegrityManager,
    private val cloudProjectNumber: Long
) : IntegrityTokenExecutor {

    /**
     * Lets only one getToken call of this instance run its chain at a time; later callers suspend
     * until it finishes.
     */
    private val mutex = Mutex()

    override suspend fun getToken(requestHash: String): Result<String> =
        mutex.withLock {
            val tokenTask = requestIntegrityToken(requestHash)
            executeTokenRequest(tokenTask)
        }

    /**
     * The provider is prepared with the project number first, and the token request runs only
     * after that succeeds, so a failure in either step fails the returned Task.
     */
    private fun requestIntegrityToken(nonce: String): Task<StandardIntegrityManager.StandardIntegrityToken> =
        integrityManager.prepareIntegrityToken(
            StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                .setCloudProjectNumber(cloudProjectNumber)
                .build()
        ).onSuccessTask { provider ->
            provider.request(
                StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                    .setRequestHash(nonce)
                    .build()
            )
        }

    /**
     * Only the two Play Integrity exception types yield a code; any other exception posts a null
     * code, a null name and its message.
     */
    private fun postFailureEvent(exception: Exception) {
        val code = when (exception) {
            is StandardIntegrityException -> exception.errorCode
            is IntegrityServiceException -> exception.errorCode
            else -> null
        }

        EventBus.getDefault().post(
            PlayIntegrityTokenFailureEvent(
                errorCode = code,
                errorCodeString = code?.let(::errorCodeName),
                errorMessage = exception.message
            )
        )
    }

    /**
     * Turns the Task callbacks into one resume; once the coroutine is cancelled, both listeners do
     * nothing, so no event is posted.
     */
    private suspend fun executeTokenRequest(
        tokenTask: Task<StandardIntegrityManager.StandardIntegrityToken>,
    ): Result<String> = suspendCancellableCoroutine { continuation ->
        tokenTask.addOnSuccessListener { response ->
            if (continuation.isCancelled.not()) {
                continuation.resume(Result.success(response.token()))
            }
        }.addOnFailureListener { exception ->
            if (continuation.isCancelled.not()) {
                postFailureEvent(exception)
                continuation.resume(Result.failure(exception))
            }
        }
    }

    companion object {
        /**
         * Codes not in this table, such as -20, map to UNKNOWN_ERROR.
         */
        fun errorCodeName(errorCode: Int): String = when (errorCode) {
            0 -> "NO_ERROR"
            -1 -> "API_NOT_AVAILABLE"
            -2 -> "PLAY_STORE_NOT_FOUND"
            -3 -> "NETWORK_ERROR"
            -4 -> "PLAY_STORE_ACCOUNT_NOT_FOUND"
            -5 -> "APP_NOT_INSTALLED"
            -6 -> "PLAY_SERVICES_NOT_FOUND"
            -7 -> "APP_UID_MISMATCH"
            -8 -> "TOO_MANY_REQUESTS"
            -9 -> "CANNOT_BIND_TO_SERVICE"
            -10 -> "NONCE_TOO_SHORT"
            -11 -> "NONCE_TOO_LONG"
            -12 -> "GOOGLE_SERVER_UNAVAILABLE"
            -13 -> "NONCE_IS_NOT_BASE64"
            -14 -> "PLAY_STORE_VERSION_OUTDATED"
            -15 -> "PLAY_SERVICES_VERSION_OUTDATED"
            -16 -> "CLOUD_PROJECT_NUMBER_IS_INVALID"
            -17 -> "REQUEST_HASH_TOO_LONG"
            -18 -> "CLIENT_TRANSIENT_ERROR"
            -19 -> "INTEGRITY_TOKEN_PROVIDER_INVALID"
            -100 -> "INTERNAL_ERROR"
            else -> "UNKNOWN_ERROR"
        }
    }
}
