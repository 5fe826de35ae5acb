/*
 * Checks which headers ActionTokenInterceptor adds to OkHttp requests, given action-token settings
 * stored in the Room database. Each test stores settings from JSON and sends requests through a
 * client whose last interceptor records each request and answers 200 without touching the network.
 * The Action-Token header is compared with a SHA-256 hex digest built here from the device id, the
 * salt, the scope and path, and the field values. The integrity executor always fails, so the
 * second test sees the fallback verdict token and error code.
 */
package com.mingle.global.interceptor

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.global.model.ActionTokenSetting
import com.mingle.global.model.response.ActionTokenSettingResponse
import com.mingle.global.room.GlobalDataBaseHelper
import com.mingle.ndk.Native
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// TwineApplication comes into the build with the start of the app; these rules need no more than a context
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionTokenInterceptorTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Filled by the recording interceptor across every send in a test, so the last entry is the
     * request just sent.
     */
    private val seen = mutableListOf<Request>()

    /** Stores the settings in the global Room database, as the app does when the server sends them. */
    private fun storeSettings(json: String) {
        // The anonymous TypeToken keeps the generic list type for Gson.
        val settings: ArrayList<ActionTokenSetting> =
            Gson().fromJson(json, object : TypeToken<ArrayList<ActionTokenSetting>>() {}.type)
        GlobalDataBaseHelper.saveActionTokenSetting(context, ActionTokenSettingResponse(settings, "2026-12-01"), null)
    }

    private fun send(interceptor: ActionTokenInterceptor, request: Request): Request {
        // The recording interceptor sits after the one under test, so it sees the headers that
        // were added, and it answers itself, so no call leaves the process.
        OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(Interceptor { chain ->
            seen += chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }).build().newCall(request).execute().close()
        return seen.last()
    }

    /**
     * Lower-case hex, two digits per byte, as the header is expected to read.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun matchingRequestCarriesTheTokenOfItsDeviceAndFields() {
        // In the raw string, \\d becomes \d after JSON parsing, so the path regex matches the
        // digits in users/42/like.
        storeSettings("""[{"scope":"like","api_path_regex":"users/\\d+/like","encrypted_fields":["target_id","ids"]}]""")
        val interceptor = ActionTokenInterceptor(context, "http://localhost/api", "salt", FailingExecutor)

        // target_id 42 comes from the body, and ids comes from the repeated query values 3 and 1.
        // They are joined as "42/1,3": fields separated by a slash and repeated values sorted and
        // comma-separated.
        val liked = send(interceptor, Request.Builder().url("http://localhost/api/users/42/like?ids[]=3&ids[]=1")
            .post("""{"device_id":"dev-1","target_id":42}""".toRequestBody()).build())
        // device id, salt, scope/path, then the fields in the setting's order; repeated values sorted
        assertEquals(sha256("dev-1" + "salt" + "like/users/42/like" + "42/1,3"), liked.header("Action-Token"))
        // This setting does not enable integrity checks, so no verdict header is added.
        assertNull(liked.header("Google-Integrity-Verdict-Token"))

        // The path does not match the setting's regex, so no token is added.
        val other = send(interceptor, Request.Builder().url("http://localhost/api/users/42/profile").build())
        assertNull(other.header("Action-Token"))
    }

    @Test
    fun failedIntegrityTokenSendsTheDefaultValueAndAnErrorCode() {
        // With no encrypted fields, the digest ends after scope/path.
        storeSettings("""[{"scope":"charm","api_path_regex":"charms","encrypted_fields":[],"google_play_integrity_enabled":true}]""")
        val interceptor = ActionTokenInterceptor(context, "http://localhost/api", "salt", FailingExecutor)

        val charm = send(interceptor, Request.Builder().url("http://localhost/api/charms").build())
        // A bodiless GET has no device_id, so the text "null" enters the digest in its place.
        assertEquals(sha256("null" + "salt" + "charm/charms"), charm.header("Action-Token"))
        // When the token request fails, the verdict header carries the native library's
        // DEFAULT_API_VALUE constant.
        assertEquals(Native.getInstance().getConstant("DEFAULT_API_VALUE"), charm.header("Google-Integrity-Verdict-Token"))
        assertEquals("-999", charm.header("Google-Integrity-Error-Code"))
    }

    /** No Play Integrity service runs here: every token request fails as it would without Play Store. */
    private object FailingExecutor : IntegrityTokenExecutor {
        override suspend fun getToken(requestHash: String): Result<String> =
            Result.failure(IllegalStateException("no integrity service"))
    }
}
