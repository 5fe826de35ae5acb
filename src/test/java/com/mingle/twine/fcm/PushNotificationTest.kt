/*
 * Checks push handling while the app is in the background. With Anna logged in and the app sent
 * home, a Firebase message is passed directly to a TwFcmListenerService built by Robolectric. The
 * notification it posts is read from the shadow NotificationManager, and its tap intent is checked
 * and then fired. Finally a new token is expected on the stub API account. Because the service is
 * built and called directly, no Firebase delivery takes part.
 */
package com.mingle.twine.fcm

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.twine.AppDriver
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.inbox.InboxConversationActivity
import com.mingle.twine.activities.onboarding.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    @Test
    fun aPushInTheBackgroundShowsANotificationThatOpensTheAppAndANewTokenReachesTheServer() {
        AppDriver.startServers()
        val anna = ApiServer.seedAccount("anna@example.com", "secret12", "Anna", "female")
        val bob = ApiServer.seedAccount("bob@example.com", "secret12", "Bob", "male")
        AppDriver.markDailyScreensSeen(anna)
        // Seeds a conversation holding one message from Bob, so the notification has a chat to
        // open. Inbox-side ids come from inboxId, not from the API account ids.
        val chat = InboxServer.seedConversation(AppDriver.inboxId(anna), AppDriver.inboxId(bob))
        InboxServer.seedMessage(chat.id, AppDriver.inboxId(bob), "Hi Anna")
        // Notification permission is granted before login, ahead of any message.
        AppDriver.grant(Manifest.permission.POST_NOTIFICATIONS)
        val screen = AppDriver.waitFor(AppDriver.logIn(AppDriver.launch(), "anna@example.com", "secret12")) { it is MainActivity }
        // Sending the app home before the message puts the test in the background case it is named
        // for.
        AppDriver.goHome(screen)

        // Firebase hands the service a message for the conversation; it shows, and its tap opens the app there.
        val service = Robolectric.buildService(TwFcmListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("conversation_id", chat.id.toString())
            putString("n_type", "new_message")
            putString("message", "Bob: Hi Anna")
        }))
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Matches the notification by its text extra rather than by position, so other
        // notifications do not affect the match. It reads the list again on each call, so the wait
        // sees notifications posted later.
        fun shown() = notifications.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TEXT) == "Bob: Hi Anna" }
        AppDriver.waitFor(screen) { shown() != null }
        val notification = shown()!!
        // The saved intent of the content intent is what a tap would start. Its target and extras
        // are checked, and then it is started directly in place of a tap.
        val opens = shadowOf(notification.contentIntent).savedIntent
        // The tap must lead to the splash activity, with the message's conversation_id and n_type
        // carried over as string extras.
        assertEquals(SplashScreenActivity::class.java.name, opens.component!!.className)
        assertEquals(chat.id.toString(), opens.getStringExtra("conversation_id"))
        assertEquals("new_message", opens.getStringExtra("n_type"))
        RuntimeEnvironment.getApplication().startActivity(opens)
        // Passes only when the conversation screen opens and shows the seeded message, so the
        // extras must lead to that chat.
        val chatScreen = AppDriver.waitFor(screen) { it is InboxConversationActivity && "Hi Anna" in AppDriver.screenText(it) }

        // A new token is sent to the server.
        service.onNewToken("token-2")
        // Waits on the stub account's pushToken, because onNewToken is expected to send the token
        // without any further step.
        AppDriver.waitFor(chatScreen) { anna.pushToken == "token-2" }
    }
}
