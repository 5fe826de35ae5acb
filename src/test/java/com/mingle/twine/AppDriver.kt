package com.mingle.twine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.startup.InitializationProvider
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.mingle.DutchCupid.R
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.GiphyServer
import com.mingle.stubserver.InboxServer
import com.mingle.stubserver.PusherServer
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.activities.inbox.InboxConversationActivity
import com.mingle.twine.activities.onboarding.LoginActivity
import com.mingle.twine.activities.onboarding.SignUpActivity
import com.mingle.twine.activities.onboarding.SignUpInfoActivity
import com.mingle.twine.activities.mylocation.PlaceSearchActivity
import com.mingle.twine.activities.selection.CountrySelectionActivity
import com.mingle.twine.activities.settings.AccountSettingsActivity
import com.mingle.twine.data.AppSharedPrefs
import com.mingle.twine.data.UserSharedPrefs
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.Calendar
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Plays Android's part for the tests and the start command: runs the stand-in servers on localhost,
 * starts the launcher activity of the manifest and then each activity the
 * app starts, running the main looper while the app's background work answers.
 */
object AppDriver {
    fun startServers() {
        ApiServer.stop()
        ApiServer.start(URI(BuildConfig.BASE_URL).port)
        InboxServer.stop()
        InboxServer.start(URI(BuildConfig.INBOX_URL).port)
        PusherServer.stop()
        PusherServer.start(BuildConfig.PUSHER_PORT)
        GiphyServer.stop()
        GiphyServer.start(URI(BuildConfig.GIPHY_URL).port)
    }

    /** Starts the launcher activity that the manifest names, once the manifest's start-up provider has run (WorkManager's set-up). */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Android names the process after the package; Robolectric leaves the name out when the
        // manifest's application holds meta-data, and WorkManager then takes it for another process.
        app.applicationInfo.processName = app.applicationInfo.processName ?: app.packageName
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        back.clear()
        controllers.clear()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** The activities behind the one in front, which get its result when it finishes. */
    private val back = ArrayDeque<Activity>()

    /** The controllers of the activities started, to end each as Android does once it finishes. */
    private val controllers = HashMap<Activity, ActivityController<Activity>>()

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        return controller.get().also { controllers[it] = controller }
    }

    private fun finished(activity: Activity): Activity {
        val previous = back.removeLast()
        val shadow = shadowOf(activity)
        // Only an activity started for a result has one to receive.
        runCatching { shadowOf(previous).receiveResult(activity.intent, shadow.resultCode, shadow.resultIntent) }
        controllers.remove(activity)?.pause()?.stop()?.destroy()
        controllers[previous]?.resume()
        return previous
    }

    /**
     * Runs the app until [done] holds for the screen in front, following the activities it starts;
     * fails with what the screen shows when it does not come within [timeoutMs].
     */
    fun waitFor(from: Activity, timeoutMs: Long = 20_000, done: (Activity) -> Boolean): Activity {
        var current = from
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The app's clock follows the real one, so its delayed work (debounces, timers) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Another app's screen (the permission prompt, settings) is not played: left unanswered.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component != null }
                ?.let { controllers[current]?.pause(); back.addLast(current); current = start(it) }
            if (current.isFinishing && back.isNotEmpty()) current = finished(current)
            if (done(current)) return current
            check(System.currentTimeMillis() < end) {
                "waited in vain on ${current.javaClass.simpleName}: ${screenText(current)}"
            }
            Thread.sleep(20)
        }
    }

    /** The text of every shown text view, top to bottom, and then of the dialog in front. */
    fun screenText(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return texts
    }

    /** Today's set of likes and the meet tutorial count as seen by this account, so neither opens over the meet cards. */
    fun markDailyScreensSeen(account: ApiServer.Account) {
        val app = RuntimeEnvironment.getApplication()
        AppSharedPrefs.getInstance().setLikeShowedDay(app, account.id, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
        UserSharedPrefs.getInstance().setNeedToShowMeetTutorial(app, false)
    }

    /** Gives the account an approved photo, which the grids of people show. */
    fun givePhoto(account: ApiServer.Account) = account.profile.add("photos", com.google.gson.JsonParser.parseString(
        """[{"id": ${account.id}, "photo_status": "approved", "small_profile_url": "http://localhost/${account.id}.jpg", "medium_profile_url": "http://localhost/${account.id}.jpg"}]"""))

    /** The account's user id on the inbox server. */
    fun inboxId(account: ApiServer.Account): Int = account.profile.get("inbox_user_id").asInt

    /** Logs in with e-mail from the sign-in choice, as a user does; returns the login screen once sent. */
    fun logIn(start: Activity, email: String, password: String): Activity {
        val choice = waitFor(start) { it is SignUpActivity && it.findViewById<View>(R.id.btnEmail)?.isShown == true }
        click(choice, R.id.btnEmail)
        val login = waitFor(choice) { it is LoginActivity && it.findViewById<View>(R.id.etEmail) != null }
        type(login, R.id.etEmail, email)
        type(login, R.id.etPassword, password)
        click(login, R.id.btnSave)
        return login
    }

    /** Logs in, opens the Inbox tab and there the conversation with [name]; returns its screen once it shows [text]. */
    fun openConversation(email: String, password: String, name: String, text: String): Activity {
        var screen = waitFor(logIn(launch(), email, password)) { it is MainActivity }
        click(screen, R.id.tab_action_inbox)
        screen = waitFor(screen) { around(it, name, R.id.swipe_layout) != null }
        clickOn(screen, name, R.id.swipe_layout)
        return waitFor(screen) { it is InboxConversationActivity && text in screenText(it) }
    }

    /** Logs in and clicks the Me tab's row [row]; returns the screen in front once [ready] holds. */
    fun openMeRow(email: String, password: String, row: Int, ready: (Activity) -> Boolean): Activity {
        var screen = waitFor(logIn(launch(), email, password)) { it is MainActivity }
        click(screen, R.id.tab_action_me)
        screen = waitFor(screen) { it.findViewById<View>(row)?.isShown == true }
        click(screen, row)
        return waitFor(screen, done = ready)
    }

    /** Logs in and opens Edit profile from the Me tab; returns it once [ready] holds. */
    fun openEditProfile(email: String, password: String, ready: (Activity) -> Boolean) =
        openMeRow(email, password, R.id.edit_profile_item) { it is EditProfileActivity && ready(it) }

    /** Logs in and opens Settings from the Me tab. */
    fun openSettings(email: String, password: String) = openMeRow(email, password, R.id.settings_item) {
        it is AccountSettingsActivity && it.findViewById<View>(R.id.logout_item)?.isShown == true
    }

    /**
     * Answers Google's sign-in screen, which [activity] has just started, with the user's Google
     * account, as Google hands it back (Google's sign-in service is not had here).
     */
    fun signInWithGoogle(activity: Activity, email: String, name: String) {
        val signIn = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(signIn?.component?.className == "com.google.android.gms.auth.api.signin.internal.SignInHubActivity") { "no Google sign-in started: $signIn" }
        // Google's id token is a JWT that claims the account's e-mail.
        fun part(json: String) = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
        val idToken = part("{\"alg\": \"RS256\"}") + "." + part("{\"sub\": \"g-$email\", \"email\": \"$email\"}") + ".signature"
        val account = GoogleSignInAccount.zaa("g-$email", idToken, email, name, name, null, null, Long.MAX_VALUE / 2000, "g-$email", HashSet<com.google.android.gms.common.api.Scope>())
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }

    /**
     * The sign-up's details from the age on: a man of 30 looking for women, in Tirana (Albania),
     * which the test seeds; returns the screen once Next is pressed.
     */
    fun signUpDetails(from: Activity, country: String = "Albania", city: String = "Tirana"): Activity {
        fun shows(id: Int) = { it: Activity -> it.findViewById<View>(id)?.isShown == true }
        type(from, R.id.etAge, "30")
        clickText(from, "Man")
        clickText(from, "Women")
        click(from, R.id.btnSave)
        var screen = waitFor(from) { "You are a man, 30 years old. These cannot be changed later." in screenText(it) }
        clickText(screen, "OK")
        // No location fix here, so the location step asks for the country and the city.
        screen = waitFor(screen, done = shows(R.id.etCountryName))
        click(screen, R.id.etCountryName)
        screen = waitFor(screen) { it is CountrySelectionActivity && country in screenText(it) }
        clickText(screen, country)
        screen = waitFor(screen) { it is SignUpInfoActivity }
        click(screen, R.id.etCityOrStateName)
        screen = waitFor(screen) { it is PlaceSearchActivity && shows(R.id.edtSearch)(it) }
        type(screen, R.id.edtSearch, city.take(3))
        screen = waitFor(screen) { city in screenText(it) }
        clickText(screen, city)
        screen = waitFor(screen) { it is SignUpInfoActivity }
        click(screen, R.id.tvNext)
        return screen
    }

    /** The permissions granted, as the user does at the system's prompt. */
    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** Types into a field and, as a user does, pauses a second before going on. */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id)!!.text = text
        pause()
    }

    /** The user goes to the home screen: the app's screens stop, and the app is in the background. */
    fun goHome(activity: Activity) {
        controllers[activity]?.pause()
        controllers.values.forEach { it.stop() }
        pause()
    }

    /** A second of the user's time, in which the app's timers and guards against double taps run out. */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * [view], once some of it is on the screen: a person clicks only what can be seen. As a person does,
     * the driver scrolls the view into sight and lets the screen settle (its layout pass, a page or a
     * menu scrolling in) for up to a second; the frames are drawn, as Android draws them, to move what scrolls.
     */
    private fun seen(view: View, what: String): View {
        fun visible() = view.isShown && view.getGlobalVisibleRect(Rect())
        val frame by lazy { Canvas(Bitmap.createBitmap(view.rootView.width.coerceAtLeast(1), view.rootView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)) }
        for (frames in 0 until 50) {
            if (view.isShown) view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            if (visible()) break
            view.rootView.draw(frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        check(visible()) { "$what cannot be seen on the screen (shown: ${view.isShown}, ${view.width}x${view.height} px), so it is not clicked" }
        return view
    }

    /** Whether the view [id] under [root] is shown whole on the screen, none of it cut off by the window's edge or a scrolled parent. */
    fun seenWhole(root: View, id: Int): Boolean {
        val view = root.findViewById<View>(id) ?: return false
        val rect = Rect()
        return view.isShown && view.getGlobalVisibleRect(rect) && rect.width() == view.width && rect.height() == view.height
    }

    /** Drags a finger from the middle of [view] by [dx], [dy] px, as a swipe does, through the window's views. */
    fun drag(view: View, dx: Float, dy: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, part: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.width / 2f + dx * part, at[1] + view.height / 2f + dy * part, 0)
            .also { view.rootView.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (step in 1..20) touch(MotionEvent.ACTION_MOVE, step / 20f)
        touch(MotionEvent.ACTION_UP, 1f)
        pause()
    }

    fun click(activity: Activity, id: Int) {
        check(seen(activity.findViewById<View>(id)!!, activity.resources.getResourceName(id)).performClick()) { "nothing answers a click on ${activity.resources.getResourceName(id)}" }
    }

    /** The first shown text view, top to bottom, whose text matches. */
    private fun findText(view: View, match: (String) -> Boolean): View? {
        if (!view.isShown) return null
        if (view is TextView && match(view.text.toString())) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Whether the shown [text] under [root] can be seen once scrolled to, as a person scrolls down to read it. */
    fun scrolledTo(root: View, text: String): Boolean =
        findText(root) { it == text }?.let { seen(it, "\"$text\"").isShown } == true

    /** Clicks the shown text (in the dialog in front first), or the nearest view or list row around it that takes clicks. */
    fun clickText(activity: Activity, text: String) {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        var view = dialog?.let { findText(it) { t -> t == text } } ?: findText(activity.window.decorView) { it == text }
            ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${screenText(activity)}")
        seen(view, "\"$text\"")
        while (!view.isClickable) {
            // A row of a list (a dialog's items) is clicked through its list.
            (view.parent as? AdapterView<*>)?.let { list -> list.performItemClick(view, list.getPositionForView(view), 0); return }
            view = view.parent as View
        }
        view.performClick()
    }

    /** Clicks the shown view that is described as [description] (an icon such as a menu action). */
    fun clickDescribed(activity: Activity, description: String) {
        fun find(view: View): View? = if (view.isShown && view.contentDescription == description) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        check(find(activity.window.decorView)?.let { seen(it, "\"$description\"") }?.performClick() == true) { "nothing described \"$description\" answers a click" }
    }

    /** Long-presses the shown text, or the nearest view around it that takes long presses. */
    fun longClickText(activity: Activity, text: String) {
        var view = findText(activity.window.decorView) { it == text } ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${screenText(activity)}")
        while (!view.isLongClickable) view = view.parent as View
        view.performLongClick()
    }

    /** The nearest view around the shown text that begins with [text] and holds the view [id]: a person's card or row. */
    fun around(activity: Activity, text: String, id: Int): View? {
        var view: View = findText(activity.window.decorView) { it.startsWith(text) } ?: return null
        while (view.findViewById<View>(id) == null) view = view.parent as? View ?: return null
        return view
    }

    /** Clicks the view [id] on the card or row that names [text]. */
    fun clickOn(activity: Activity, text: String, id: Int) {
        val view = around(activity, text, id)?.findViewById<View>(id) ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${screenText(activity)}")
        check(seen(view, activity.resources.getResourceName(id)).performClick()) { "nothing answers a click on ${activity.resources.getResourceName(id)} by \"$text\"" }
    }

    /** Clicks the view [id] in a shown dialog once one shows it; returns the screen in front then. */
    fun clickInDialog(activity: Activity, id: Int): Activity {
        var button: View? = null
        val screen = waitFor(activity) {
            button = (it as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
                .mapNotNull { f -> f.dialog?.takeIf { d -> d.isShowing }?.findViewById<View>(id) }.firstOrNull { v -> v.isShown }
            button != null
        }
        check(seen(button!!, activity.resources.getResourceName(id)).performClick()) { "nothing answers a click on ${activity.resources.getResourceName(id)}" }
        return screen
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
