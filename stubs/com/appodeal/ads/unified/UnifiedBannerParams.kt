// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedBannerParams.
package com.appodeal.ads.unified

import android.content.Context

interface UnifiedBannerParams {
    fun useSmartBanners(context: Context): Boolean
    fun needLeaderBoard(context: Context): Boolean
}
