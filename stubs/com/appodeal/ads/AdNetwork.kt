// Stand-in for Appodeal SDK core's com.appodeal.ads.AdNetwork (only its name).
package com.appodeal.ads

open class AdNetwork(val name: String)
