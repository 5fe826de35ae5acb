/*
 * Starts the app without a session and checks that it reaches the sign-in choice after fetching
 * the onboarding options from the server exactly once.
 */
package com.mingle.twine.activities.onboarding

import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun servers() = AppDriver.startServers()

    @Test
    fun startWithoutSessionOpensTheSignInChoiceWithTheServersOptions() {
        AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && ApiServer.requests("GET", "/onboarding").isNotEmpty() }
        // The wait stops at the first request, and a count of one rules out a repeated fetch.
        assertEquals(1, ApiServer.requests("GET", "/onboarding").size)
    }
}
