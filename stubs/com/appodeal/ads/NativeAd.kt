// Stand-in for Appodeal SDK's com.appodeal.ads.NativeAd (a loaded native ad; the stand-in SDK hands out none).
package com.appodeal.ads

import android.content.Context

interface NativeAd {
    val title: String
    val description: String
    val callToAction: String
    val rating: Float
    val mediaAssets: MediaAssets

    fun canShow(context: Context, placementName: String): Boolean
}
