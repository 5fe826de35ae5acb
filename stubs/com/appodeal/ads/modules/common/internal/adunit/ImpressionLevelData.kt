// Stand-in for Appodeal SDK core's com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData.
package com.appodeal.ads.modules.common.internal.adunit

import com.appodeal.ads.revenue.RevenuePrecision
import org.json.JSONObject

class ImpressionLevelData(
    val cpm: Double,
    val revenue: Double,
    val currency: String,
    val precision: RevenuePrecision,
    val demandSource: String?,
    val rawData: JSONObject
)
