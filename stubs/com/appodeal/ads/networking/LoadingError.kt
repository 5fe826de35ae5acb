// Stand-in for Appodeal SDK core's com.appodeal.ads.networking.LoadingError.
package com.appodeal.ads.networking

enum class LoadingError { NoFill, ShowFailed, IncorrectAdunit, RequestError, InternalError }
