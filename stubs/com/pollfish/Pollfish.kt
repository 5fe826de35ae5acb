// Stand-in for the Pollfish SDK's com.pollfish.Pollfish: no survey network is had, so there is never a survey.
package com.pollfish

import android.app.Activity
import com.pollfish.builder.Params

object Pollfish {
    /** Answers at once that no survey is available. */
    @JvmStatic
    fun initWith(activity: Activity, params: Params) {
        params.pollfishSurveyNotAvailableListener?.onPollfishSurveyNotAvailable()
    }

    @JvmStatic
    fun isPollfishPresent(): Boolean = false

    @JvmStatic
    fun show() {
    }

    @JvmStatic
    fun hide() {
    }
}
