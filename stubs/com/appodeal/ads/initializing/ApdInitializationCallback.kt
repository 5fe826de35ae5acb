// Stand-in for Appodeal SDK's com.appodeal.ads.initializing.ApdInitializationCallback.
package com.appodeal.ads.initializing

fun interface ApdInitializationCallback {
    fun onInitializationFinished(errors: List<ApdInitializationError>?)
}
