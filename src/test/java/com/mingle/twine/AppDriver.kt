package com.mingle.twine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mingle.stubserver.ApiServer
import com.mingle.stubserver.InboxServer
import com.mingle.stubserver.PusherServer
import java.io.File
import java.net.URI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
    }

    /** Starts the launcher activity that the manifest names. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Runs the app until [done] holds for the screen in front, following the activities it starts;
     * fails with what the screen shows when it does not come within [timeoutMs].
     */
    fun waitFor(from: Activity, timeoutMs: Long = 20_000, done: (Activity) -> Boolean): Activity {
        var current = from
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { current = start(it) }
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

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id)!!.text = text
    }

    fun click(activity: Activity, id: Int) {
        check(activity.findViewById<View>(id)!!.performClick()) { "nothing answers a click on ${activity.resources.getResourceName(id)}" }
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
