package com.appodeal.ads.adapters.level_play.mediation

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import org.json.JSONObject

/**
 * Hands the mediated networks' data to LevelPlay; the banner and MREC adapters call it before
 * their loadAd.
 */
internal object LevelPlayMediationLoader {

    suspend fun load(mediationUnits: Map<String, JSONObject>, adSize: LevelPlayAdSize) {
        mediationUnits.forEach { (networkKey, networkData) ->
            LevelPlay.setNetworkData(networkKey, networkData)
        }
    }
}
