// Stand-in for Appodeal SDK core's com.appodeal.ads.utils.app.AppState.
package com.appodeal.ads.utils.app

enum class AppState { Resumed, Paused }
