// Stand-in for the Pollfish SDK's com.pollfish.callback.PollfishSurveyNotAvailableListener.
package com.pollfish.callback

fun interface PollfishSurveyNotAvailableListener {
    fun onPollfishSurveyNotAvailable()
}
