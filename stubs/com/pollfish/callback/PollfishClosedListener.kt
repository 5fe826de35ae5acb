// Stand-in for the Pollfish SDK's com.pollfish.callback.PollfishClosedListener.
package com.pollfish.callback

fun interface PollfishClosedListener {
    fun onPollfishClosed()
}
