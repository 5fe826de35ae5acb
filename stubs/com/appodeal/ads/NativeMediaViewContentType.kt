// Stand-in for Appodeal SDK's com.appodeal.ads.NativeMediaViewContentType.
package com.appodeal.ads

enum class NativeMediaViewContentType {
    Auto
}
