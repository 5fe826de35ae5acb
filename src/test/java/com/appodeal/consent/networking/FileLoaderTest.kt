/*
 * Runs FileLoader against a small HTTP server on the loopback interface and checks both the
 * request it sends and what it makes of the reply. A background thread serves two connections. For
 * each one it records the method, the headers and the body into shared fields, then answers
 * /consent with an HTML form plus consent headers and any other path with 503. The test checks
 * that the form lands in the temp file and the headers become a LoadResult. It also checks that
 * the encoder's header value comes first, that its brackets wrap the JSON body, and that the 503
 * becomes a ServerError failure.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.encoders.RequestDataEncoder
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FileLoaderTest {

    // The consent server's stand-in on localhost (a raw socket, so header names keep their case):
    // /consent answers with a form and the consent headers, anything else with 503
    private val seenHeaders = mutableMapOf<String, String>()
    private var seenBody = ""
    /**
     * Port 0 lets the system pick a free port, and binding to loopback keeps the socket off other
     * interfaces.
     */
    private val server = ServerSocket(0, 10, InetAddress.getLoopbackAddress())
    private val base = "http://127.0.0.1:${server.localPort}"
    /**
     * Starts as soon as the test instance is built. If accept fails after stop() closes the
     * socket, runCatching turns that into null, so the loop ends quietly.
     */
    private val serving = thread(isDaemon = true) {
        // Exactly two requests are expected: the form load and the failing GET.
        repeat(2) {
            runCatching { server.accept() }.getOrNull()?.use { socket ->
                val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                // A request line such as "POST /consent HTTP/1.1" splits into three parts, and
                // only the first two are kept.
                val (method, path) = input.readLine().split(" ")
                seenHeaders.clear()
                seenHeaders["method"] = method
                // Headers end at the blank line. A limit of 2 keeps any ": " inside a value.
                generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }
                    .map { it.split(": ", limit = 2) }.forEach { (k, v) -> seenHeaders[k] = v }
                // A GET without a body sends no Content-Length, so nothing is read.
                val length = seenHeaders["Content-Length"]?.toInt() ?: 0
                // read may return fewer chars than asked, so the loop continues until length chars
                // are in.
                seenBody = CharArray(length).also { var n = 0; while (n < length) n += input.read(it, n, length - n) }
                    .concatToString()
                val form = "<html>consent form</html>"
                socket.getOutputStream().write((if (path == "/consent") {
                    "HTTP/1.1 200 OK\r\nX-ConsentStatus: REQUIRED\r\nX-CMP-Type: GDPR\r\n" +
                        "Content-Length: ${form.length}\r\nConnection: close\r\n\r\n$form"
                } else {
                    "HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                }).toByteArray())
            }
        }
    }

    @After
    fun stop() = server.close()

    private val request = ConsentRequest(
        app = ConsentRequest.AppInfo("app-key", "com.example", "1.0", null),
        device = ConsentRequest.DeviceInfo2(idfa = "idfa-1", limitAdTracking = false, type = "phone", locale = "de_DE",
            width = 1080, height = 1920, density = 2.5f, model = "Pixel", make = "Google", os = "Android",
            osv = "15", colorTheme = "dark"),
        sdk = ConsentRequest.SdkInfo("appodeal", "3.5.1"),
        consent = JSONObject().put("status", "unknown"),
        coppa = null
    )

    /** An encoder of the SDK core: it adds its header and wraps the body. */
    private val encoder = object : RequestDataEncoder {
        // Shares its header name with the caller's headers, to check how the two value lists
        // merge.
        override val headers = mapOf("X-Sdk" to listOf("encoder"))
        override fun encode(data: ByteArray) = "[".toByteArray() + data + "]".toByteArray()
    }

    @Test
    fun loadsTheFormReadsConsentHeadersAndFailsOnServerError() = runBlocking {
        // The caller sends "caller" and "encoder". The server must see "encoder;caller", so the
        // encoder's value goes first and the repeated value appears once.
        val loader = FileLoader(mapOf("X-Sdk" to listOf("caller", "encoder")), listOf(encoder))
        val file = File.createTempFile("consent", ".html")

        val result = loader.load("POST", "$base/consent", request.toJsonBytes(), 5_000, 5_000, file)

        // X-ConsentStatus REQUIRED and X-CMP-Type GDPR map to ConsentStatus.Required and
        // CmpType.Gdpr.
        assertEquals(LoadResult(ConsentStatus.Required, CmpType.Gdpr), result.getOrThrow())
        assertEquals("<html>consent form</html>", file.readText())
        assertEquals("POST", seenHeaders["method"])
        assertEquals("encoder;caller", seenHeaders["X-Sdk"])
        assertTrue(seenBody.startsWith("[") && seenBody.endsWith("]"))
        val json = JSONObject(seenBody.removePrefix("[").removeSuffix("]"))
        assertEquals("app-key", json.getJSONObject("app").getString("key"))
        assertEquals("idfa-1", json.getJSONObject("device").getString("idfa"))
        assertEquals(1080, json.getJSONObject("device").getInt("width"))
        assertEquals("3.5.1", json.getJSONObject("sdk").getString("sdkVersion"))
        assertEquals("unknown", json.getJSONObject("consent").getString("status"))
        // The top-level ver repeats the SDK version from the sdk object.
        assertEquals("3.5.1", json.getString("ver"))
        assertFalse(json.has("coppa"))

        // Any path other than /consent gets 503 from the server thread.
        val failed = loader.load("GET", "$base/down", null, 5_000, 5_000, file)
        assertTrue(failed.exceptionOrNull() is ConsentManagerError.ServerError)
    }
}
