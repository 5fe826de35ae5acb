/*
 * Serves as the build lambda for a jsonObject call, copying the sdk name and version and leaving
 * out a null one.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.JsonObjectBuilder

/** Writes the request's sdk section. */
internal class SdkJsonBuilder(private val request: ConsentRequest) : (JsonObjectBuilder) -> Unit {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.hasValue("sdkName", request.sdk.sdkName)
        builder.hasValue("sdkVersion", request.sdk.sdkVersion)
    }
}
