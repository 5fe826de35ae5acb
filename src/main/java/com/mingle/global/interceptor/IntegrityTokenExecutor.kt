package com.mingle.global.interceptor

/**
 * Gets an integrity token bound to a request hash, as a success or the failure that stopped it.
 */
interface IntegrityTokenExecutor {
    suspend fun getToken(requestHash: String): Result<String>
}
