/*
 * Decides once, at construction, which single profile prompt the cached user should see: media,
 * about me, education or profession. It shows that prompt through DialogQueueManager and collects
 * the answer. collectFlags adds at most one flag, scheduleShow shows it after a delay, and each
 * callback from the dialog advances through showNext. Once the position passes the end of the flag
 * list, saveResults copies submitted answers onto the cached user, saves it through AppRepository
 * and posts UserInfoUpdatedEvent.
 */
package com.mingle.twine.fragments.dialog

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.mymedia.CameraActivity
import com.mingle.twine.activities.mymedia.GalleryActivity
import com.mingle.twine.activities.myprofile.EditProfileActivity
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity
import com.mingle.twine.activities.webview.WebViewActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.models.User
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.DialogQueueManager
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.ArrayList

// Flags: 0 media, 1 about me, 2 education, 3 profession
class RequireUserInfoDialog(activity: FragmentActivity) : RequireDialogFragment.RequireUserInfoDialogCallBack {
    /**
     * Position in flags of the prompt being shown. showNext increments it, and onConfirm pushes it
     * to the end.
     */
    private var index = 0
    private val flags = ArrayList<Int>()
    /**
     * Submitted text keyed by flag, filled by onContentSubmitted; saveResults reads flags 1 and 3.
     */
    private val contents = SparseArray<String>()
    /**
     * Education answers keyed by flag; saveResults uses only the entry for flag 2.
     */
    private val profileProperties = SparseArray<UserProfileProperty>()
    /**
     * Held weakly, so every use must handle a collected or finishing activity; setActivity
     * replaces it.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null

    init {
        this.activityRef = WeakReference(activity)
        collectFlags(activity)
    }

    companion object

    private fun collectFlags(activity: FragmentActivity) {
        // Without a cached user, a live activity or a channel setting, no flag is added, so
        // scheduleShow does nothing.
        val user = UserDataManager.getCachedUser() ?: return
        if (!isActivityAlive()) return
        if (user.channelSetting == null) return

        // Check media
        if (!user.hasApprovedMedia()) {
            // Missing approved media takes priority. If the media dialog is not due, no other
            // prompt is checked.
            if (RequireMediaDialogFragment.shouldShowDialog(activity.applicationContext)) {
                flags.add(0)
                return
            }
        } else {
            // Check about me
            if (TextUtils.isEmpty(user.aboutMe)) {
                // With an empty about-me and the prompt enabled, the method stops here even when
                // the dialog is not due, so education and profession are skipped.
                if (user.channelSetting != null && user.channelSetting!!.isAboutMePrompt) {
                    if (RequireAboutDialogFragment.canShowDialog(activity.applicationContext)) {
                        flags.add(1)
                    }
                    return
                }
            }

            // Check education
            if (user.channelSetting != null && (user.channelSetting!!.isEducationPrompt
                        && (user.educationDegree == null || user.educationDegree != null && user.educationDegree!!.value == null || user.educationDegree != null && user.educationDegree!!.value!!.isEmpty()))
            ) {
                // A degree counts as missing when it is null or its value is null or empty. The
                // method returns whether or not the dialog is due.
                if (RequireEducationDialogFragment.shouldShowDialog(activity.applicationContext)) {
                    flags.add(2)
                }
                return
            }

            // Check profession
            if (TextUtils.isEmpty(user.profession)) {
                if (user.channelSetting != null && user.channelSetting!!.isProfessionPrompt) {
                    if (RequireProfessionDialogFragment.shouldShow(activity.applicationContext)) {
                        flags.add(3)
                        return
                    }
                }
            }
        }
    }

    /**
     * Save results and update the local user
     */
    private fun saveResults() {
        // Nothing is saved if the activity is gone or finishing, even when answers were collected.
        val activity = activityRef?.get() ?: return
        if (activity.isFinishing) return
        val user = UserDataManager.getCachedUser() ?: return
        var needSave = false
        for (i in flags.indices) {
            // Media (flag 0) has no branch here, so it never triggers a save.
            val content = contents.get(flags[i])
            // Empty answers are ignored and leave the existing value unchanged.
            if (content != null && !TextUtils.isEmpty(content)) {
                when (flags[i]) {
                    1 -> {
                        user.aboutMe = content
                        needSave = true
                    }
                    3 -> {
                        user.profession = content
                        needSave = true
                    }
                }
            }
            val propValue = profileProperties.get(flags[i])
            if (propValue != null && flags[i] == 2) {
                user.educationDegree = propValue
                user.education = propValue.value
                needSave = true
            }
        }
        if (needSave) {
            // The device id is refreshed before saving. The save and the event happen only if at
            // least one field changed.
            user.deviceId = UserSharedPrefs.getInstance().getDeviceId(TwineApplication.getApp())
            AppRepository.getInstance().saveUser(user.id, UserDataManager.getCachedUser())
            EventBus.getDefault().post(UserInfoUpdatedEvent())
        }
    }

    private fun isActivityAlive(): Boolean {
        val ref = activityRef ?: return false
        val a = ref.get() ?: return false
        return !a.isFinishing
    }

    // ─── Excluded Activity Check ────────────────────────────────────

    private fun isExcludedActivity(): Boolean {
        // No prompt is shown over the web view, camera, gallery, photo verification or profile
        // editing screens.
        val ref = activityRef ?: return false
        val a = ref.get() ?: return false
        return a is WebViewActivity
                || a is CameraActivity
                || a is GalleryActivity
                || a is VerifyPhotoActivity
                || a is EditProfileActivity
    }

    // ─── Dialog Flow ────────────────────────────────────────────────

    private fun showNext() {
        // With one flag, the first answer moves index from 0 to 1, which equals the size, so
        // results are saved instead of showing another dialog.
        index++
        if (index >= flags.size) {
            saveResults()
        } else {
            showDialog(flags[index])
        }
    }

    private fun createFragment(flag: Int, user: User): RequireDialogFragment? {
        // Each case re-checks the user's current data, so a field filled in since collectFlags ran
        // yields null and no dialog.
        return when (flag) {
            0 ->
                if (!user.hasApprovedMedia()) RequireMediaDialogFragment.newInstance() else null

            1 ->
                if (TextUtils.isEmpty(user.aboutMe)) RequireAboutDialogFragment.newInstance() else null

            2 ->
                if (user.educationDegree == null
                    || user.educationDegree != null && user.educationDegree!!.value == null
                    || user.educationDegree != null && user.educationDegree!!.value!!.isEmpty()
                ) RequireEducationDialogFragment.newInstance() else null

            3 ->
                if (TextUtils.isEmpty(user.profession)) RequireProfessionDialogFragment.newInstance() else null

            else -> null
        }
    }

    private fun showDialog(flag: Int) {
        val user = UserDataManager.getCachedUser() ?: return
        // State is re-checked here because the delay follows collectFlags. Any early return sends
        // no callback, so the sequence stops and saveResults never runs.
        if (!isActivityAlive() || user.isBannedOrScammed || isExcludedActivity()) return

        val frag = createFragment(flag, user)
        if (frag == null) {
            return
        }

        // The fragment is queued only when no fragment tagged with this class's simple name
        // exists. Its callback is set first so that the dialog's buttons reach this object.
        val dialog = activityRef?.get()?.supportFragmentManager
            ?.findFragmentByTag(RequireUserInfoDialog::class.java.simpleName)
        if (dialog == null) {
            frag.callback = this
            DialogQueueManager.getInstance().add(frag)
        }
    }

    // ─── Callbacks ──────────────────────────────────────────────────

    override fun onConfirm(flag: Int) {
        // Setting index to the size makes showNext step past the end and save what was collected.
        index = flags.size
        showNext()
    }

    override fun skip(flag: Int) {
        showNext()
    }

    override fun onContentSubmitted(flag: Int, content: String) {
        contents.put(flag, content)
        showNext()
    }

    override fun onProfilePropertySubmitted(flag: Int, profileProperty: UserProfileProperty) {
        profileProperties.put(flag, profileProperty)
        showNext()
    }

    // ─── Public API ──────────────────────────────────────────────────

    /**
     * Check if we have collected any more flags.
     * @return `true` if we have pending data.
     */
    fun hasPendingFlags(): Boolean = flags.size > 0

    /**
     * Change activity.
     * @param activity activity to change.
     */
    fun setActivity(activity: FragmentActivity?) {
        if (activity != null) {
            activityRef = WeakReference(activity)
        } else {
            activityRef?.clear()
            activityRef = null
        }
    }

    /**
     * Shows the first pending dialog after two minutes.
     */
    fun scheduleShow() {
        // Resets to the first flag, then waits 120,000 ms.
        if (flags.size > 0) {
            index = 0
            // The posted lambda keeps this object reachable until it runs on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({ showCurrent(this) }, 120_000L)
        }
    }

    private fun showCurrent(dialog: RequireUserInfoDialog) {
        // The flag is read when the delay ends, using the index at that moment.
        val flag = dialog.flags[dialog.index]
        dialog.showDialog(flag)
    }
}
