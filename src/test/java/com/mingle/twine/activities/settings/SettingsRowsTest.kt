/*
 * Visits each settings row in turn, checks the screen it opens, then comes back to settings for
 * the next row. opens clicks a row, waits for the given check, finishes the target and waits for
 * the settings screen again, returning it for the next call. Legal and help pages are checked
 * through the URL the Robolectric WebView shadow last loaded. The last rows are checked through a
 * dialog and an outgoing intent.
 */
package com.mingle.twine.activities.settings

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.inbox.InboxBlockedUsersActivity
import com.mingle.twine.activities.webview.WebViewActivity
import com.mingle.twine.net.credentials.TwineCredentials
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsRowsTest {
    /**
     * Null when the activity has no web view with that id, which makes the equality checks below
     * fail.
     */
    private fun page(activity: Activity) = activity.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadedUrl }

    /** Opens the row's screen, checks it, and comes back to the settings. */
    private fun opens(settings: Activity, row: Int, shows: (Activity) -> Boolean): Activity {
        AppDriver.click(settings, row)
        val target = AppDriver.waitFor(settings, done = shows)
        target.finish()
        return AppDriver.waitFor(target) { it is AccountSettingsActivity }
    }

    @Test
    fun eachRowOpensItsScreenAndEachLegalPageLoadsItsUrl() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        AppDriver.markDailyScreensSeen(anna)
        var screen = AppDriver.openSettings("anna@example.com", "secret12")
        // The help and terms pages are built on the app's configured base URL, so they are
        // compared against it rather than a fixed host.
        val base = TwineCredentials.BASE_URL

        screen = opens(screen, R.id.blocked_list_item) { it is InboxBlockedUsersActivity }
        screen = opens(screen, R.id.notification_settings_item) { it is PushNotificationConfigActivity }
        screen = opens(screen, R.id.language_settings_item) { it is LanguageSettingActivity }
        screen = opens(screen, R.id.about_item) { it is CodeOfConductActivity }
        // Each legal URL ends in language_preference=en because the app runs in English here.
        screen = opens(screen, R.id.privacy_settings_item) { it is SafetyHubActivity && page(it) == "https://www.app-host.example/dating_and_safety_hub?language_preference=en" }
        screen = opens(screen, R.id.help_center_item) { it is WebViewActivity && page(it) == "$base/info/dutchcupid/faq" }
        screen = opens(screen, R.id.terms_of_service_item) { it is TermConditionsActivity && page(it) == "$base/info/dutchcupid/term_of_service?language_preference=en" }
        screen = opens(screen, R.id.privacy_policy_item) { it is PrivacyPolicyActivity && page(it) == "https://www.app-host.example/privacy?language_preference=en" }

        // Contact us asks how; rate the app goes to the store's page.
        AppDriver.click(screen, R.id.contact_us_item)
        screen = AppDriver.waitFor(screen) { "Send e-mail" in AppDriver.screenText(it) }
        AppDriver.click(screen, R.id.play_store_item)
        // peekNextStartedActivity reads the intent the app started without removing it from the
        // queue.
        val store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link must name the app's own package.
        assertEquals("market://details?id=com.mingle.DutchCupid", store.dataString)
    }
}
