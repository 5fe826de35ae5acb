// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedNativeParams.
package com.appodeal.ads.unified

interface UnifiedNativeParams
