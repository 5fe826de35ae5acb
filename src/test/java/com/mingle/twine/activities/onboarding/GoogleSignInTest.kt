/*
 * Runs the Google sign-in path twice. First a Google e-mail linked to a seeded account logs
 * straight in, and then an unknown one leads to the sign-up details screen. Between the two, the
 * first user logs out through the Me tab, settings and the confirm dialog, so the second attempt
 * starts signed out. After the new user finishes sign-up, the server account is checked for its
 * linked Google e-mail and a false can_logout flag.
 */
package com.mingle.twine.activities.onboarding

import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    /**
     * Returns a predicate rather than a Boolean, so it can be passed as waitFor's done argument or
     * called inline with an activity.
     */
    private fun shows(id: Int) = { it: android.app.Activity -> it.findViewById<View>(id)?.isShown == true }

    @Test
    fun aKnownGoogleAccountLogsInAndAnUnknownOneSignsUp() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        ApiServer.linkGoogle(anna, "anna.g@gmail.com")
        AppDriver.markDailyScreensSeen(anna)
        ApiServer.seedPlace("AL", "Tirana", "Albania", 41.33f, 19.82f)

        // A Google account linked to one the server holds logs in to it.
        var screen = AppDriver.waitFor(AppDriver.launch()) { it is SignUpActivity && shows(R.id.btnGoogle)(it) }
        AppDriver.click(screen, R.id.btnGoogle)
        AppDriver.signInWithGoogle(screen, "anna.g@gmail.com", "Anna")
        screen = AppDriver.waitFor(screen) { it is MainActivity }
        // loggedIn is asked of the stub server, so this shows the app obtained a session rather
        // than only opening a screen.
        check(ApiServer.loggedIn(anna))
        AppDriver.click(screen, R.id.tab_action_me)
        screen = AppDriver.waitFor(screen, done = shows(R.id.settings_item))
        AppDriver.click(screen, R.id.settings_item)
        screen = AppDriver.waitFor(screen, done = shows(R.id.logout_item))
        AppDriver.click(screen, R.id.logout_item)
        screen = AppDriver.waitFor(screen) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_logout)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_logout)!!.performClick()

        // A Google account the server lacks goes to sign-up with its name filled in; it registers with Google.
        screen = AppDriver.waitFor(screen) { it is SignUpActivity && shows(R.id.btnGoogle)(it) }
        AppDriver.click(screen, R.id.btnGoogle)
        AppDriver.signInWithGoogle(screen, "bert.g@gmail.com", "Bert")
        // The name given to the fake Google sign-in must appear on screen, showing the form was
        // filled in from it.
        screen = AppDriver.waitFor(screen) { it is SignUpInfoActivity && shows(R.id.etAge)(it) && "Bert" in AppDriver.screenText(it) }
        screen = AppDriver.signUpDetails(screen)
        AppDriver.waitFor(screen) { it is NewUserTipsActivity }
        // The new account is looked up by its Google e-mail; the !! fails the test if sign-up made
        // none.
        val bert = ApiServer.account("bert.g@gmail.com")!!
        assertEquals("bert.g@gmail.com", bert.googleEmail)
        assertEquals(false, bert.profile["can_logout"].asBoolean)
    }
}
