// Stand-in for the Pollfish SDK's com.pollfish.callback.PollfishSurveyCompletedListener.
package com.pollfish.callback

fun interface PollfishSurveyCompletedListener {
    fun onPollfishSurveyCompleted(surveyInfo: SurveyInfo)
}
