// Stand-in for the Pollfish SDK's com.pollfish.callback.PollfishUserNotEligibleListener.
package com.pollfish.callback

fun interface PollfishUserNotEligibleListener {
    fun onUserNotEligible()
}
