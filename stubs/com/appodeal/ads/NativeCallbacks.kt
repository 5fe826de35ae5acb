// Stand-in for Appodeal SDK's com.appodeal.ads.NativeCallbacks.
package com.appodeal.ads

interface NativeCallbacks {
    fun onNativeLoaded()
    fun onNativeFailedToLoad()
    fun onNativeShown(ad: NativeAd)
    fun onNativeShowFailed(ad: NativeAd)
    fun onNativeClicked(ad: NativeAd)
    fun onNativeExpired()
}
