// Stand-in for Appodeal SDK core's com.appodeal.ads.network.encoders.RequestDataEncoder.
package com.appodeal.ads.network.encoders

interface RequestDataEncoder {
    val headers: Map<String, List<String>>
    fun encode(data: ByteArray): ByteArray
}
