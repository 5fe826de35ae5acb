/*
 * Holds the app, device, SDK, consent and coppa data of one request and serializes it to UTF-8
 * JSON bytes. App fields, consent, coppa and version are written directly here, while separate
 * builders fill the device and sdk objects.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.jsonObject
import org.json.JSONObject

internal class ConsentRequest(
    val app: AppInfo,
    val device: DeviceInfo2,
    val sdk: SdkInfo,
    val consent: JSONObject,
    val coppa: Boolean?
) {
    /**
     * Sent as the "ver" key and fixed for every instance.
     */
    val version: String = "3.5.1"

    class AppInfo(
        val key: String,
        val packageName: String,
        val packageVersion: String,
        val admobAppId: String?
    )

    class DeviceInfo2 @JvmOverloads constructor(
        val idfa: String,
        val limitAdTracking: Boolean,
        val gaid: String? = null,
        val type: String,
        val locale: String,
        val width: Int,
        val height: Int,
        val density: Float,
        val model: String,
        val make: String,
        val os: String,
        val osv: String,
        val colorTheme: String
    )

    fun toJsonBytes(): ByteArray {
        val json = jsonObject {
            hasObject("app", jsonObject {
                hasValue("key", app.key)
                hasValue("packageName", app.packageName)
                hasValue("packageVersion", app.packageVersion)
                hasValue("admobAppId", app.admobAppId)
            })
            // The qualified this passes this request to the builders, not the enclosing JSON
            // builder.
            hasObject("device", jsonObject(DeviceJsonBuilder(this@ConsentRequest)))
            hasObject("sdk", jsonObject(SdkJsonBuilder(this@ConsentRequest)))
            hasObject("consent", consent)
            // A null coppa leaves the key out.
            hasValue("coppa", coppa)
            hasValue("ver", version)
        }.toString()
        return json.toByteArray(Charsets.UTF_8)
    }

    class SdkInfo(
        val sdkName: String?,
        val sdkVersion: String?
    )
}
