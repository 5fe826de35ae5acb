// Stand-in for Appodeal SDK core's com.appodeal.ads.unified.UnifiedMrecParams.
package com.appodeal.ads.unified

interface UnifiedMrecParams
