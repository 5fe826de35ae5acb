/*
 * Serves as the build lambda for a jsonObject call. Invoking it copies the request's device fields
 * into the builder under the keys shown. A null field leaves its key out, since every value goes
 * straight to JSONObject.put.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.JsonObjectBuilder

/** Writes the request's device section, one key per DeviceInfo2 field. */
internal class DeviceJsonBuilder(private val request: ConsentRequest) : (JsonObjectBuilder) -> Unit {
    override fun invoke(builder: JsonObjectBuilder) {
        val device = request.device
        // These key strings are the JSON names in the output, so renaming one changes the produced
        // body.
        builder.hasValue("idfa", device.idfa)
        builder.hasValue("limitAdTracking", device.limitAdTracking)
        builder.hasValue("gaid", device.gaid)
        builder.hasValue("type", device.type)
        builder.hasValue("locale", device.locale)
        builder.hasValue("width", device.width)
        builder.hasValue("height", device.height)
        builder.hasValue("density", device.density)
        builder.hasValue("model", device.model)
        builder.hasValue("make", device.make)
        builder.hasValue("os", device.os)
        builder.hasValue("osv", device.osv)
        builder.hasValue("colorTheme", device.colorTheme)
    }
}
