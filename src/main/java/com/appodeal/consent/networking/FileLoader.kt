/*
 * Performs one HTTP request inside a cancellable coroutine and streams the response body into a
 * file. load merges the encoder and caller headers, encodes the body, and hands off to download.
 * download sets timeouts, method and headers, writes any body, then calls downloadTo. downloadTo
 * checks the status code, reads consent status and CMP type from the response headers, and copies
 * the stream. Failures come back as Result.failure values, and load disconnects the connection
 * afterwards.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.ext.asSuccess
import com.appodeal.ads.network.encoders.RequestDataEncoder
import com.appodeal.ads.network.encoders.ext.encodeWith
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.logger.ConsentLog
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import kotlin.coroutines.resume

/**
 * The encoders supply their own headers and transform the request body, and the caller headers are
 * merged over them on every call.
 */
internal class FileLoader(
    private val headers: Map<String, List<String>>,
    private val encoders: List<RequestDataEncoder>
) {

    /**
     * The block runs the blocking network work on the calling thread, and urls is parsed as a
     * single URL.
     */
    suspend fun load(
        method: String,
        urls: String,
        body: ByteArray?,
        connectTimeout: Long,
        readTimeout: Long,
        file: File
    ): Result<LoadResult> = suspendCancellableCoroutine { continuation ->
        ConsentLog.log("[FileLoader] --> $method $urls, request body: ${String(body ?: ByteArray(0))}")
        // For the same key, later encoders overwrite earlier ones through map plus. Caller headers
        // are then added, and where both define a key the values are concatenated without
        // duplicates, e.g. [a] and [a, b] give [a, b].
        val requestHeaders = encoders.fold<RequestDataEncoder, Map<String, List<String>>>(mapOf()) { acc, encoder ->
            acc + encoder.headers
        }.toMutableMap().apply {
            headers.forEach { (key, values) ->
                put(key, if (this.containsKey(key)) (this[key].orEmpty() + values).distinct() else values)
            }
        }.toMap()
        var connection: HttpURLConnection? = null
        // Drop the connection if the caller cancels while the request is running
        continuation.invokeOnCancellation { connection?.disconnect() }
        // Exceptions from opening the connection or encoding the body become a RequestError, while
        // download already returns its own failures as values.
        val result: Result<LoadResult> = try {
            val urlConnection = URL(urls).openConnection()
            connection = urlConnection as? HttpURLConnection
                ?: error("Connection is not an HttpURLConnection")
            val requestBody = body?.encodeWith(encoders)
            download(urlConnection, method, requestBody, requestHeaders, file, connectTimeout, readTimeout)
        } catch (e: Exception) {
            Result.failure(ConsentManagerError.RequestError(cause = e))
        } finally {
            connection?.disconnect()
        }
        // After cancellation the continuation is no longer active, so the result is discarded.
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    private fun download(
        connection: URLConnection,
        method: String,
        body: ByteArray?,
        requestHeaders: Map<String, List<String>>,
        file: File,
        connectTimeout: Long,
        readTimeout: Long
    ): Result<LoadResult> = try {
        connection.apply {
            this.connectTimeout = connectTimeout.toInt()
            this.readTimeout = readTimeout.toInt()
            (this as? HttpURLConnection)?.requestMethod = method
            // Several values for one header are joined into one property, e.g. [a, b] becomes
            // "a;b".
            requestHeaders.forEach { (key, values) ->
                setRequestProperty(key, values.joinToString(";"))
            }
        }
        // doOutput must be set before the stream is opened, and a null body sends no request body.
        if (body != null) {
            connection.doOutput = true
            writeBody(connection, body)
        }
        downloadTo(connection, method, file)
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * A write failure is rethrown as RequestError, which download turns into a failure result, and
     * the stream is flushed and closed either way.
     */
    private fun writeBody(connection: URLConnection, body: ByteArray) {
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(connection.getOutputStream())
            bos.write(body)
        } catch (e: Exception) {
            throw ConsentManagerError.RequestError(cause = e)
        } finally {
            bos?.flush()
            bos?.close()
        }
    }

    private fun downloadTo(
        connection: URLConnection,
        method: String,
        file: File
    ): Result<LoadResult> {
        // Opening the file truncates it before the status is known, so an error response leaves it
        // empty.
        val output = FileOutputStream(file)
        var input: InputStream? = null
        var responseCode = -1
        try {
            return try {
                responseCode = (connection as? HttpURLConnection)?.responseCode ?: -1
                // Codes 200 through 299 count as success. For example, 404 gives RequestError, 503
                // gives ServerError, and -1 or 302 give InternalError.
                val isSuccess = responseCode == HttpURLConnection.HTTP_OK || responseCode in 201..299
                ConsentLog.log("[FileLoader] <-- $method $responseCode ${connection.url}")
                if (!isSuccess) {
                    val message = "Response code: $responseCode"
                    val error = when (responseCode) {
                        in 400..499 -> ConsentManagerError.RequestError(message)
                        in 500..599 -> ConsentManagerError.ServerError(message)
                        else -> ConsentManagerError.InternalError(message)
                    }
                    return error.asFailure()
                }

                val fields = connection.headerFields ?: emptyMap()
                val consentStatusStr = fields["X-ConsentStatus"]?.firstOrNull()
                // A missing or unrecognised header value falls back to Unknown, and likewise to
                // None for the CMP type.
                val consentStatus = ConsentStatus.values().find { it.statusName == consentStatusStr }
                    ?: ConsentStatus.Unknown

                val cmpTypeStr = fields["X-CMP-Type"]?.firstOrNull()
                val cmpType = CmpType.values().find { it.typeName == cmpTypeStr }
                    ?: CmpType.None

                val stream = connection.getInputStream()
                input = stream
                try {
                    var count: Int
                    val data = ByteArray(1024)
                    // Copies in 1024-byte chunks until read returns -1. A failure mid-copy is
                    // logged and returned as a RequestError carrying method, code and URL.
                    while (stream.read(data).also { count = it } != -1) {
                        output.write(data, 0, count)
                    }
                } catch (e: Throwable) {
                    val message = "$method $responseCode ${connection.url}"
                    ConsentLog.log("[FileLoader] <-- $message", e)
                    return ConsentManagerError.RequestError(message, e).asFailure()
                } finally {
                    stream.close()
                }
                LoadResult(consentStatus, cmpType).asSuccess()
            } catch (e: Exception) {
                val message = "$method ${connection.url}"
                ConsentLog.log("[FileLoader] <-- $message", e)
                ConsentManagerError.RequestError(message, e).asFailure()
            } finally {
                input?.close()
            }
        } finally {
            output.close()
        }
    }
}
