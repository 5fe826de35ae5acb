// Stand-in for Appodeal SDK core's com.appodeal.ads.AdUnit (only the ad network it was loaded from).
package com.appodeal.ads

abstract class AdUnit<AdObjectType, AdRequestType, AdParamsType, AdUnitParamsType>(val adNetwork: AdNetwork?)
