// Stand-in for the Pollfish SDK's com.pollfish.callback.PollfishSurveyReceivedListener.
package com.pollfish.callback

fun interface PollfishSurveyReceivedListener {
    fun onPollfishSurveyReceived(surveyInfo: SurveyInfo?)
}
