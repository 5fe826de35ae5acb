package com.appodeal.ads.adapters.level_play

import org.json.JSONObject

/**
 * What the SDK core hands a LevelPlay adapter for one ad unit: the LevelPlay ad unit id, whether
 * the view refreshes itself, and the mediated networks' data (network key to its data) that
 * LevelPlay gets before the load.
 */
class LevelPlayAdUnitParams(
    val adUnitId: String,
    val autoRefresh: Boolean,
    val mediationUnits: Map<String, JSONObject>
)
