// Stand-in for the Pollfish SDK's com.pollfish.builder.Params and its Builder (only the not-available listener is ever called).
package com.pollfish.builder

import com.pollfish.callback.PollfishClosedListener
import com.pollfish.callback.PollfishSurveyCompletedListener
import com.pollfish.callback.PollfishSurveyNotAvailableListener
import com.pollfish.callback.PollfishSurveyReceivedListener
import com.pollfish.callback.PollfishUserNotEligibleListener

class Params private constructor(val pollfishSurveyNotAvailableListener: PollfishSurveyNotAvailableListener?) {

    class Builder(apiKey: String?) {
        private var notAvailableListener: PollfishSurveyNotAvailableListener? = null

        fun releaseMode(releaseMode: Boolean) = this
        fun rewardMode(rewardMode: Boolean) = this
        fun offerwallMode(offerwallMode: Boolean) = this
        fun requestUUID(requestUUID: String) = this
        fun pollfishSurveyNotAvailableListener(listener: PollfishSurveyNotAvailableListener) = apply { notAvailableListener = listener }
        fun pollfishSurveyReceivedListener(listener: PollfishSurveyReceivedListener) = this
        fun pollfishSurveyCompletedListener(listener: PollfishSurveyCompletedListener) = this
        fun pollfishUserNotEligibleListener(listener: PollfishUserNotEligibleListener) = this
        fun pollfishClosedListener(listener: PollfishClosedListener) = this
        fun build() = Params(notAvailableListener)
    }
}
