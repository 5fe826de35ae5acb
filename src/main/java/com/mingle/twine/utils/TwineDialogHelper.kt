package com.mingle.twine.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.fragments.dialog.MatchingDialogFragment
import com.mingle.twine.fragments.dialog.MultiSayHiDialog
import com.mingle.twine.fragments.dialog.OutOfCoinDialog
import com.mingle.twine.fragments.dialog.RetryDialogFragment
import com.mingle.twine.fragments.dialog.SayHiConfirmDialogFragment
import com.mingle.twine.fragments.dialog.SayHiRewardDialog
import com.mingle.twine.fragments.dialog.SimpleDialogFragment
import com.mingle.twine.fragments.dialog.TestModeInfoDialog
import com.mingle.twine.fragments.dialog.UnderMaintenanceDialog
import com.mingle.twine.fragments.feedusers.FeedProfileBottomSheetFragment
import com.mingle.twine.models.FeedUser

/**
 * Shows the app's dialogs. A context that is not a FragmentActivity (the application context)
 * falls back to the activity on screen; with none, nothing is shown.
 */
object TwineDialogHelper {

    private fun activityOf(context: Context?): FragmentActivity? {
        return context as? FragmentActivity ?: TwineApplication.instance.currentActivity as? FragmentActivity
    }

    /**
     * A message with one OK button and no title.
     */
    @JvmStatic
    fun showCommonErrorDialog(context: Context?, message: String?, okListener: View.OnClickListener?) {
        showSimpleDialog(context, null, message, okListener)
    }

    /**
     * A message without a button, tagged with SimpleDialogFragment's class name so that the
     * caller can find it and dismiss it (the no-network dialog, closed when the connection returns).
     */
    @JvmStatic
    fun showCommonErrorDialogNoOkButton(context: Context?, message: String?) {
        val activity = activityOf(context) ?: return
        SimpleDialogFragment.createNoButton(message)
            .show(activity.supportFragmentManager, SimpleDialogFragment::class.java.name)
    }

    /**
     * A title (left out when empty), a message and an OK button; the listener runs before the
     * dialog closes.
     */
    @JvmStatic
    fun showSimpleDialog(context: Context?, title: String?, message: String?, okListener: View.OnClickListener?) {
        val activity = activityOf(context) ?: return
        val dialog = SimpleDialogFragment.create(title, message)
        dialog.setConfirmListener(okListener)
        dialog.show(activity.supportFragmentManager, SimpleDialogFragment::class.java.name)
    }

    /**
     * As showSimpleDialog, with the message aligned by the given Gravity.
     */
    @JvmStatic
    fun showSimpleDialogWithType(
        context: Context?,
        title: String?,
        message: String?,
        okListener: View.OnClickListener?,
        gravity: Int,
    ) {
        val activity = activityOf(context) ?: return
        val dialog = SimpleDialogFragment.createWithGravity(title, message, gravity)
        dialog.setConfirmListener(okListener)
        dialog.show(activity.supportFragmentManager, SimpleDialogFragment::class.java.name)
    }

    /**
     * OK and Cancel buttons; each listener gets the clicked button and the dialog closes.
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context?,
        title: String?,
        message: String?,
        confirmListener: View.OnClickListener?,
        cancelListener: View.OnClickListener?,
    ) {
        showConfirm(context, title, message, confirmListener, cancelListener, true)
    }

    /**
     * As showConfirmDialog, but back and outside touches do not close it: only its buttons do.
     */
    @JvmStatic
    @JvmOverloads
    fun showConfirmDialogNoCancel(
        context: Context?,
        title: String?,
        message: String?,
        confirmListener: View.OnClickListener?,
        cancelListener: View.OnClickListener? = null,
    ) {
        showConfirm(context, title, message, confirmListener, cancelListener, false)
    }

    private fun showConfirm(
        context: Context?,
        title: String?,
        message: String?,
        confirmListener: View.OnClickListener?,
        cancelListener: View.OnClickListener?,
        cancelable: Boolean,
    ) {
        val activity = activityOf(context) ?: return
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        val dialog = builder.create()
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.tw_ok)) { _, _ ->
            confirmListener?.onClick(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.tw_cancel)) { _, _ ->
            cancelListener?.onClick(dialog.getButton(AlertDialog.BUTTON_NEGATIVE))
        }
        dialog.show()
    }

    /**
     * The retry dialog: Retry and Cancel buttons.
     */
    @JvmStatic
    fun showRetryDialogWithButtons(
        context: Context?,
        title: String?,
        message: String?,
        retryListener: View.OnClickListener?,
        cancelListener: View.OnClickListener?,
    ) {
        val activity = activityOf(context) ?: return
        val dialog = RetryDialogFragment.create(title, message)
        dialog.setRetryListener(retryListener)
        dialog.setCancelListener(cancelListener)
        dialog.show(activity.supportFragmentManager, RetryDialogFragment::class.java.name)
    }

    @JvmStatic
    fun showToast(context: Context?, message: String?, duration: Int) {
        if (context == null) {
            return
        }
        Toast.makeText(context, message, duration).show()
    }

    /**
     * Tells how to reach support; its button opens an e-mail to the support address.
     */
    @JvmStatic
    fun showContactUsDialog(context: Context?) {
        val activity = activityOf(context) ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.tw_contact_us)
            .setMessage(R.string.tw_contact_us_message)
            .setPositiveButton(R.string.tw_contact_us_send_email) { _, _ ->
                TwineUtils.sendEmail(
                    activity,
                    activity.getString(R.string.tw_contact_us_email),
                    activity.getString(R.string.tw_contact_us),
                    null
                )
            }
            .setNegativeButton(R.string.tw_cancel, null)
            .show()
    }

    /**
     * The result of an encounter: the number found and the server's message.
     */
    @JvmStatic
    fun showEncounteredDialog(
        activity: FragmentActivity,
        type: String,
        number: Int,
        message: String?,
        okListener: View.OnClickListener?,
    ) {
        showSimpleDialog(activity, activity.getString(R.string.tw_encountered_title, number), message, okListener)
    }

    /**
     * The bottom sheet of actions on a user (report, block).
     */
    @JvmStatic
    fun showFeedProfileBottomSheet(
        activity: FragmentActivity?,
        feedUser: FeedUser?,
        listener: FeedProfileBottomSheetFragment.ProfileBottomSheetInteractionListener?,
    ) {
        if (activity == null) {
            return
        }
        val sheet = FeedProfileBottomSheetFragment()
        sheet.setFeedUser(feedUser)
        sheet.setInteractionListener(listener)
        sheet.show(activity.supportFragmentManager, FeedProfileBottomSheetFragment::class.java.name)
    }

    /**
     * Queued on the activity on screen; either button closes it.
     */
    @JvmStatic
    fun showMaintenanceDialog(message: String?, startTime: Long, endTime: Long) {
        val dialog = UnderMaintenanceDialog.create(message, startTime, endTime)
        val close = View.OnClickListener {
            dialog.dismissAllowingStateLoss()
            DialogQueueManager.getInstance().remove(dialog)
        }
        dialog.setPrimaryClickListener(close)
        dialog.setSecondaryClickListener(close)
        DialogQueueManager.getInstance().add(dialog)
    }

    @JvmStatic
    fun showMatchingDialog(
        activity: FragmentActivity?,
        matchedUserId: Int,
        matchedInboxUserId: Int,
        avatarUrl: String?,
        listener: MatchingDialogFragment.OnDialogDismissedListener?,
    ) {
        if (activity == null) {
            return
        }
        val dialog = MatchingDialogFragment.newInstance(matchedUserId, matchedInboxUserId, avatarUrl)
        dialog.setOnDialogDismissedListener(listener)
        dialog.show(activity.supportFragmentManager, MatchingDialogFragment::class.java.name)
    }

    /**
     * Queued on the activity on screen.
     */
    @JvmStatic
    fun showMultiSayHiDialog() {
        DialogQueueManager.getInstance().add(MultiSayHiDialog())
    }

    /**
     * The out-of-coin dialog for the given cause; the callback runs when a rewarded ad earns the
     * user the coins.
     */
    @JvmStatic
    fun showOutOfCoinDialog(activity: FragmentActivity?, cause: String, callback: OutOfCoinDialog.Callback?) {
        if (activity == null) {
            return
        }
        val dialog = OutOfCoinDialog.newInstance(cause)
        dialog.callback = callback
        dialog.show(activity.supportFragmentManager, OutOfCoinDialog::class.java.name)
    }

    @JvmStatic
    fun showSayHiConfirmDialog(
        activity: FragmentActivity?,
        interaction: SayHiConfirmDialogFragment.SayHiConfirmDialogFragmentInteraction?,
    ) {
        if (activity == null) {
            return
        }
        val dialog = SayHiConfirmDialogFragment()
        dialog.setInteraction(interaction)
        dialog.show(activity.supportFragmentManager, SayHiConfirmDialogFragment::class.java.name)
    }

    /**
     * The say-hi confirmation for sending a charm; onConfirm runs when the user confirms.
     */
    @JvmStatic
    fun showSayHiCharmDialog(activity: FragmentActivity?, onConfirm: Runnable) {
        showSayHiConfirmDialog(activity, object : SayHiConfirmDialogFragment.SayHiConfirmDialogFragmentInteraction {
            override fun onCancel() {}

            override fun onConfirm() {
                onConfirm.run()
            }
        })
    }

    @JvmStatic
    fun showSayHiRewardDialog(activity: FragmentActivity?) {
        if (activity == null) {
            return
        }
        SayHiRewardDialog().show(activity.supportFragmentManager, SayHiRewardDialog::class.java.name)
    }

    @JvmStatic
    fun showTestModeInfoDialog(activity: FragmentActivity?, feedUser: FeedUser?) {
        if (activity == null) {
            return
        }
        val dialog = TestModeInfoDialog()
        dialog.feedUser = feedUser
        dialog.show(activity.supportFragmentManager, TestModeInfoDialog::class.java.name)
    }
}
