// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedAppStateChangeListener.
package com.appodeal.ads.unified

import android.app.Activity
import com.appodeal.ads.utils.app.AppState

fun interface UnifiedAppStateChangeListener {
    fun onAppStateChanged(activity: Activity?, appState: AppState, isActivity: Boolean)
}
