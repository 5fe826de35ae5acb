// Stand-in for the Pollfish SDK's com.pollfish.Pollfish: no survey network is had, so there is a survey only when a test loads one.
package com.pollfish

import android.app.Activity
import com.pollfish.builder.Params
import com.pollfish.callback.SurveyInfo

object Pollfish {
    private var params: Params? = null
    private val surveys = ArrayDeque<SurveyInfo>()

    /**
     * Where a completed survey is told, as the network's server-to-server callback is set in its
     * dashboard (a test points it at the stand-in API server; unset, no reward is told).
     */
    @JvmStatic
    var rewardCallbackUrl: String? = null

    /** A survey that a test loads, as if the network had one for the user; each is taken once. */
    @JvmStatic
    fun loadSurvey(survey: SurveyInfo) {
        surveys.addLast(survey)
    }

    /** Answers at once whether a survey is there for the user. */
    @JvmStatic
    fun initWith(activity: Activity, params: Params) {
        this.params = params
        val survey = surveys.firstOrNull()
        if (survey == null) {
            params.pollfishSurveyNotAvailableListener?.onPollfishSurveyNotAvailable()
        } else {
            params.pollfishSurveyReceivedListener?.onPollfishSurveyReceived(survey)
        }
    }

    @JvmStatic
    fun isPollfishPresent(): Boolean = params != null && surveys.isNotEmpty()

    /** The user takes the survey to its end: its reward (its CPA, in coins) is told, then it closes. */
    @JvmStatic
    fun show() {
        val params = params ?: return
        val survey = surveys.removeFirstOrNull() ?: return
        val url = rewardCallbackUrl
        if (url != null && (survey.surveyCPA ?: 0) > 0) {
            (java.net.URL("$url?user_id=${params.requestUUID}&reward_value=${survey.surveyCPA}").openConnection() as java.net.HttpURLConnection).run {
                responseCode
                disconnect()
            }
        }
        params.pollfishSurveyCompletedListener?.onPollfishSurveyCompleted(survey)
        params.pollfishClosedListener?.onPollfishClosed()
    }

    @JvmStatic
    fun hide() {
    }
}
