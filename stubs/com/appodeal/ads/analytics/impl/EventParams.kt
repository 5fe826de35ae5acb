// Stand-in for Appodeal SDK core's EventParams type of com.appodeal.ads.analytics.impl.
package com.appodeal.ads.analytics.impl

typealias EventParams = Map<String, Any?>
