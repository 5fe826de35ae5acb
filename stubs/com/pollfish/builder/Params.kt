// Stand-in for the Pollfish SDK's com.pollfish.builder.Params and its Builder: the user's request id and the listeners.
package com.pollfish.builder

import com.pollfish.callback.PollfishClosedListener
import com.pollfish.callback.PollfishSurveyCompletedListener
import com.pollfish.callback.PollfishSurveyNotAvailableListener
import com.pollfish.callback.PollfishSurveyReceivedListener
import com.pollfish.callback.PollfishUserNotEligibleListener

class Params private constructor(
    val requestUUID: String?,
    val pollfishSurveyNotAvailableListener: PollfishSurveyNotAvailableListener?,
    val pollfishSurveyReceivedListener: PollfishSurveyReceivedListener?,
    val pollfishSurveyCompletedListener: PollfishSurveyCompletedListener?,
    val pollfishClosedListener: PollfishClosedListener?,
) {

    class Builder(apiKey: String?) {
        private var requestUUID: String? = null
        private var notAvailableListener: PollfishSurveyNotAvailableListener? = null
        private var receivedListener: PollfishSurveyReceivedListener? = null
        private var completedListener: PollfishSurveyCompletedListener? = null
        private var closedListener: PollfishClosedListener? = null

        /**
         * This builder keeps only the request id and four of the listeners. releaseMode,
         * rewardMode, offerwallMode, the api key and the user-not-eligible listener are dropped,
         * unlike the Pollfish SDK, where these settings reach the SDK.
         */
        fun releaseMode(releaseMode: Boolean) = this
        fun rewardMode(rewardMode: Boolean) = this
        fun offerwallMode(offerwallMode: Boolean) = this
        fun requestUUID(requestUUID: String) = apply { this.requestUUID = requestUUID }
        fun pollfishSurveyNotAvailableListener(listener: PollfishSurveyNotAvailableListener) = apply { notAvailableListener = listener }
        fun pollfishSurveyReceivedListener(listener: PollfishSurveyReceivedListener) = apply { receivedListener = listener }
        fun pollfishSurveyCompletedListener(listener: PollfishSurveyCompletedListener) = apply { completedListener = listener }
        fun pollfishUserNotEligibleListener(listener: PollfishUserNotEligibleListener) = this
        fun pollfishClosedListener(listener: PollfishClosedListener) = apply { closedListener = listener }
        fun build() = Params(requestUUID, notAvailableListener, receivedListener, completedListener, closedListener)
    }
}
