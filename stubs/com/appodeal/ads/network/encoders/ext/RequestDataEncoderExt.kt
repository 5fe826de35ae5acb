// Stand-in for Appodeal SDK core's encodeWith ext in com.appodeal.ads.network.encoders.ext.
package com.appodeal.ads.network.encoders.ext

import com.appodeal.ads.network.encoders.RequestDataEncoder

fun ByteArray.encodeWith(encoders: List<RequestDataEncoder>): ByteArray =
    encoders.fold(this) { data, encoder -> encoder.encode(data) }
