/*
 * Signs outgoing HTTP requests whose path matches a stored action-token setting. intercept loads
 * the settings lazily from the database, and buildSettingParam cuts the server address off the URL
 * to get the path. findSetting picks the matching setting, and the two extract methods collect
 * that setting's fields and any device id from the JSON body and the query string. The collected
 * values are hashed with the salt into an Action-Token header, and a Play Integrity verdict header
 * can be added as well. The mutable settings list is shared by intercept and reloadSettings.
 */
package com.mingle.global.interceptor

import android.content.Context
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.StandardIntegrityException
import com.mingle.global.model.ActionTokenSetting
import com.mingle.global.room.GlobalDataBaseHelper
import com.mingle.global.utils.ActionTokenUtil
import com.mingle.ndk.Native
import java.net.URLDecoder
import java.util.Stack
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class ActionTokenInterceptor(
    applicationContext: Context,
    serverAddress: String,
    salt: String,
    integrityTokenExecutor: IntegrityTokenExecutor
) :
    Interceptor {
    private val context = applicationContext
    private val serverAddress = serverAddress
    private val salt = salt
    private val integrityTokenExecutor = integrityTokenExecutor
    /**
     * Stays empty until the first request or reloadSettings; while it is empty, every request
     * queries the database again.
     */
    private var settings: List<ActionTokenSetting> = ArrayList()


    private fun buildSettingParam(
        infoUrl: String,
        request: Request,
        actionSettings: List<ActionTokenSetting>
    ): ActionSettingParam {
        var original = request.url.toString()
        val index = original.indexOf("?")
        var query = ""
        var path = ""

        if (index >= 0) {
            path = original.substring(infoUrl.length + 1, index)
            query = original.substring(index + 1)
        } else
            path = original.substring(infoUrl.length + 1)

        val setting = findSetting(actionSettings, path)
            ?: return ActionSettingParam(null, null, null, null)


        val fields = mutableMapOf<String, String>()

        val body = request.body
        var deviceId: String? = null


        // The body is written into a scratch buffer so it can be read as text; a body that is not
        // JSON yields no fields, because extractBodyFields catches the parse error.
        if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            val str = buffer.readUtf8()
            val parse = extractBodyFields(str, setting.encryptedFields)
            if (parse.first != null)
                deviceId = parse.first

            fields.putAll(parse.second)
        }

        // Query values replace body values with the same key, and a device id found in the query
        // wins over one found in the body.
        val parse = extractQueryFields(query, setting.encryptedFields)


        if (parse.first != null)
            deviceId = parse.first

        fields.putAll(parse.second)

        // Values of the encrypted fields in the setting's order, missing ones left empty
        val array = ArrayList<String>()
        for (encryptedField in setting.encryptedFields) {
            val valueStr = fields.get(encryptedField) ?: ""
            array.add(valueStr)
        }
        // With encryptedFields [a, b, c] and fields {a: "1", c: "x,y"}, the result is "1//x,y", so
        // each field keeps its position even when it is absent.
        val parsedData = array.joinToString("/")


        return ActionSettingParam(setting, path, deviceId, parsedData)
    }

    private fun findSetting(
        actionSettings: List<ActionTokenSetting>,
        path: String
    ): ActionTokenSetting? {
        // Returns the first setting in list order whose matchesPath accepts the path, or null if
        // none does.
        var selected: ActionTokenSetting? = null
        for (_setting in actionSettings) {
            if (!_setting.matchesPath(path))
                continue

            selected = _setting
            break
        }

        return selected
    }

    /**
     * Walks the JSON depth-first with a stack. A nested object is entered only when its key is
     * itself in encryptedFields. device_id or user_identity is taken from any level visited, and
     * the last one seen wins. Array elements are stringified and sorted as text, so [3, 10]
     * becomes "10,3", while an empty array leaves the key absent. On a parse error the exception
     * is printed and whatever was gathered so far is returned.
     */
    private fun extractBodyFields(
        bodyStr: String,
        encryptedFields: List<String>
    ): Pair<String?, Map<String, String>> {
        val parseBody = mutableMapOf<String, String>()
        var deviceId: String? = null

        try {
            if (bodyStr.isNotEmpty()) {
                val originBody = JSONObject(bodyStr)
                // Walks nested objects; arrays are sorted and joined with commas
                val bodyStack = Stack<JSONObject>()
                bodyStack.add(originBody)
                while (!bodyStack.isEmpty()) {
                    val current = bodyStack.pop()
                    val iter = current.keys()
                    while (iter.hasNext()) {
                        val k = iter.next()
                        if (k == "device_id" || k == "user_identity")
                            deviceId = current.get(k).toString()

                        if (encryptedFields.contains(k)) {
                            if (current.get(k) is JSONArray) {
                                val array = current.get(k) as JSONArray
                                if (array.length() > 0) {
                                    val strList = ArrayList<String>()
                                    for (j in 0 until array.length()) {
                                        strList.add(array.get(j).toString())
                                    }
                                    strList.sort()
                                    val joinToString = strList.joinToString(",")
                                    parseBody[k] = joinToString
                                }
                                val stringBuilder = parseBody.get(k)
                                println(stringBuilder)
                            } else if (current.get(k) is JSONObject) {
                                bodyStack.push(current.get(k) as JSONObject)
                            } else
                                parseBody[k] = current.get(k).toString()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Pair(deviceId, parseBody)
    }

    /**
     * Removes "[]" from decoded keys, so "ids[]=2&ids[]=1" gives ids "1,2" after sorting. Items
     * without '=' are ignored. The device id is read from device_id or user_identity even when
     * those keys are not encrypted fields.
     */
    private fun extractQueryFields(
        paramString: String,
        encryptedFields: List<String>
    ): Pair<String?, Map<String, String>> {
        val parsed = mutableMapOf<String, String>()
        val queryParams = paramString.split('&')
        var deviceId: String? = null

        val queryParamsMap = mutableMapOf<String, MutableList<String>>()

        for (item in queryParams) {
            val idx = item.indexOf("=")

            if (idx >= 0) {
                val key = URLDecoder.decode(item.subSequence(0, idx).toString(), "UTF-8")
                val trimQuery = key.replace("[]", "")

                if (trimQuery == "device_id" || trimQuery == "user_identity")
                    deviceId = URLDecoder.decode(item.substring(idx + 1), "UTF-8")

                if (!encryptedFields.contains(trimQuery))
                    continue

                if (!queryParamsMap.containsKey(trimQuery))
                    queryParamsMap[trimQuery] = ArrayList()

                val decode = URLDecoder.decode(item.substring(idx + 1), "UTF-8")

                if (decode?.let { queryParamsMap[trimQuery]?.add(it) } == null)
                    continue
            }
        }

        for ((k, v) in queryParamsMap) {
            if (v.size > 0) {
                val strList = ArrayList<String>()

                for (i in v)
                    strList.add(i.toString())


                strList.sort()
                val joinToString = strList.joinToString(",")
                parsed.put(k, joinToString)
            }
        }


        return Pair(deviceId, parsed)
    }


    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()

        // A null result from the database keeps the current list.
        if (settings.isEmpty()) {
            val response = GlobalDataBaseHelper.getActionTokenSetting(context)

            if (response != null)
                settings = response.settings
        }

        val settingParam = buildSettingParam(serverAddress, request, settings)
        // Only requests that matched a setting get new headers; all others pass through unchanged.
        settingParam.actionToken?.let {
            val token =
                ActionTokenUtil.hashActionToken(
                    salt,
                    it.scope + "/" + settingParam.path,
                    settingParam.deviceId,
                    settingParam.parsedData
                )
            val requestBuilder = request.newBuilder()
            requestBuilder.addHeader("Action-Token", token)

            if (it.integrityEnabled)
                // runBlocking holds the calling OkHttp thread until the integrity token request
                // finishes.
                runBlocking {
                    val tokenResponse = integrityTokenExecutor.getToken(token)

                    if (tokenResponse.isSuccess)
                        requestBuilder.addHeader(
                            "Google-Integrity-Verdict-Token",
                            tokenResponse.getOrThrow()
                        )

                    // On failure, a native constant is sent in place of the verdict. The error
                    // code comes from either integrity exception type, or -999 for any other
                    // exception.
                    tokenResponse.exceptionOrNull()?.let { ex ->
                        val value = Native.getInstance().getConstant("DEFAULT_API_VALUE")!!
                        requestBuilder.addHeader("Google-Integrity-Verdict-Token", value)

                        var errorCode = -999
                        when (ex) {
                            is StandardIntegrityException -> errorCode = ex.errorCode
                            is IntegrityServiceException -> errorCode = ex.errorCode
                        }
                        requestBuilder.addHeader(
                            "Google-Integrity-Error-Code",
                            errorCode.toString()
                        )
                    }
                }


            request = requestBuilder.build()

        }

        return chain.proceed(request)
    }

    /**
     * Forces a fresh read from the database; the old list is kept when the result is null.
     */
    fun reloadSettings() {
        val response = GlobalDataBaseHelper.getActionTokenSetting(context)
        if (response != null)
            settings = response.settings
    }

    /**
     * All four values are null when no setting matched; otherwise they carry the setting, path,
     * device id and joined field values into the hash.
     */
    data class ActionSettingParam(
        val actionToken: ActionTokenSetting?,
        val path: String?,
        val deviceId: String?,
        val parsedData: String?
    )

}
