// Stand-in for Appodeal SDK's com.appodeal.ads.initializing.ApdInitializationError (the stand-in never reports one).
package com.appodeal.ads.initializing

abstract class ApdInitializationError(message: String?) : Exception(message)
