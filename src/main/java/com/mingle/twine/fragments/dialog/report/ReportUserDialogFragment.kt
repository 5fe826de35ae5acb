/*
 * Shows the report flow as a dialog. show() puts the reported user's ids and name into the
 * arguments, and onCreate reads them back and seeds the shared ReportReasonViewModel.
 * onViewCreated then builds a three-page pager that cannot be swiped and wires the back, cancel
 * and submit buttons. The model drives navigation: its step event moves the pager and toggles the
 * buttons, while back and submit only send requests to the model. The model's progress, success
 * and error events show a spinner, run the post-report actions on the activity, or show an error
 * dialog. Both success and error close the dialog.
 */
package com.mingle.twine.fragments.dialog.report

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.mingle.DutchCupid.R
import com.mingle.global.result.EventObserver
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.DialogReportReasonBinding
import com.mingle.twine.fragments.dialog.BaseDialogFragment
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.ViewPager2Util
import com.mingle.twine.viewmodels.ReportReasonViewModel
import com.mingle.twine.views.adapters.ReportUserPagerAdapter
import retrofit2.HttpException

class ReportUserDialogFragment: BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun show(context: Context, userId: Int, inboxUserId: Int, userName: String) {
            // Does nothing unless the context is a BaseTwineActivity that reports itself as
            // resumed, so calls made from other contexts are silently ignored.
            if (context is BaseTwineActivity && context.isActivityResumed) {
                val dialog = ReportUserDialogFragment()

                dialog.arguments = Bundle().apply {
                    putInt("BUNDLE_REPORT_USER_ID", userId)
                    putInt("BUNDLE_REPORT_INBOX_USER_ID", inboxUserId)
                    putString("BUNDLE_REPORT_USER_NAME", userName)
                }

                dialog.show(
                    context.supportFragmentManager,
                    ReportUserDialogFragment::class.java.simpleName
                )
            }
        }
    }

    /**
     * Scoped to the activity, so the child pages inside the pager and this dialog share one model.
     */
    private val viewModel: ReportReasonViewModel by activityViewModels()
    private var userId: Int = 0
    private var inboxUserId: Int = 0
    private var userName: String = ""
    private lateinit var binding: DialogReportReasonBinding


    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogReportReasonBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 0 for the ids and to an empty name.
        userId = arguments?.getInt("BUNDLE_REPORT_USER_ID") ?: 0
        inboxUserId = arguments?.getInt("BUNDLE_REPORT_INBOX_USER_ID") ?: 0
        userName = arguments?.getString("BUNDLE_REPORT_USER_NAME") ?: ""

        // A user id of 0 means there is no report target, so the dialog closes before the model is
        // seeded.
        if (userId == 0) {
            dismiss()
            return
        }

        // Runs in onCreate, before the view exists; the observers that react to the model are only
        // attached later, in onViewCreated.
        viewModel.startWithReportedUser(userId, inboxUserId)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.DialogFragmentStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        binding.tvWontTell.text = getString(R.string.flag_wont_tell, userName)


        binding.viewPager.apply {

            ViewPager2Util.randomizeRecyclerViewId(binding.viewPager)
            // The order pages are added matters: indexes 0, 1 and 2 are the step values
            // onPageChanged receives, and index 2, the free-text page, is the only one that shows
            // submit.
            adapter = ReportUserPagerAdapter(childFragmentManager, lifecycle).apply {
                addFragment(ReportReasonLayer1Fragment())
                addFragment(ReportReasonLayer2Fragment())
                addFragment(ReportReasonLayer3Fragment())
            }
            // Keeps all three pages alive, so a page's state, such as typed text, survives moving
            // back and forth.
            offscreenPageLimit = 3
            // Swiping is disabled, so pages change only through the model's step event.
            isUserInputEnabled = false
        }

        binding.btnBack.setOnClickListener {
            onBackClick(it)
        }

        binding.btnCancel.setOnClickListener {
            onCancelClick(it)
        }

        binding.btnSubmit.setOnClickListener {
            onSubmitClick(it)
        }

        // All observers are bound to viewLifecycleOwner, so they stop when the dialog's view is
        // destroyed.
        viewModel.apply {
            step.observe(viewLifecycleOwner, EventObserver {
                onPageChanged(viewModel, it)
            })
            freeTextValid.observe(viewLifecycleOwner, EventObserver {
                updateSubmitState(it)
            })
            submittingEvent.observe(viewLifecycleOwner, EventObserver {
                updateProgress(it)
            })
            submittedEvent.observe(viewLifecycleOwner, EventObserver {
                onFlagSuccess(it)
            })
            errorEvent.observe(viewLifecycleOwner, EventObserver {
                onFlagError(it)
            })
        }
    }


    /**
     * Back visibility depends on the model. With multiple reasons, the back button shows from page
     * 1 onward; without them, page 1 hides it and only page 2 shows it. For example, page 1 with
     * hasMultipleReasons() false gives showBackButton false.
     */
    private fun onPageChanged(model: ReportReasonViewModel, page: Int) {
        binding.viewPager.setCurrentItem(page)

        val hasMax = model.hasMultipleReasons()
        val showBackButton = if (hasMax) {
            page > 0
        } else {
            page > 1
        }

        binding.btnBack.visibility = if (showBackButton) View.VISIBLE else View.GONE
        // Submit and its divider appear only on the last page, index 2.
        binding.btnSubmit.visibility = if (page == 2) View.VISIBLE else View.GONE
        binding.buttonDivider.visibility = if (page == 2) View.VISIBLE else View.GONE
    }

    private fun updateSubmitState(enabled: Boolean) {
        binding.btnSubmit.isEnabled = enabled
        binding.btnSubmit.setTextColor(
            if (enabled)
                ContextCompat.getColor(requireContext(), R.color.tw_redPrimary)
            else
                ContextCompat.getColor(requireContext(), R.color.tw_gray)
        )
    }

    private fun updateProgress(submitting: Boolean) {
        binding.progressBar.visibility = if (submitting) View.VISIBLE else View.GONE
    }

    /**
     * A false value does nothing, and the dialog stays open.
     */
    private fun onFlagSuccess(success: Boolean) {
        if (success) {
            TwineDialogHelper.showToast(
                activity,
                getString(R.string.flag_success),
                Toast.LENGTH_SHORT
            )
            // The post-report actions run only when the host is a BaseTwineActivity; any other
            // activity gets just the toast and the dismissal.
            requireActivity().let {
                if (it is BaseTwineActivity) {
                    // The flagged user is also blocked, silently, before the dialog closes.
                    it.performBlock(userId, inboxUserId, true)
                    it.scheduleCsFeedback()
                }
            }
            dismiss()
        }
    }

    /**
     * An HttpException goes to handleReportError to show the server's message; any other
     * throwable, including null, shows the generic report-failed dialog.
     */
    private fun onFlagError(e: Throwable?) {
        if (e is HttpException) {
            handleReportError(requireActivity(), e, userId)
        } else {
            TwineDialogHelper.showCommonErrorDialog(
                requireActivity(),
                requireActivity().getString(R.string.tw_report_failed),
                null
            )
        }
        // Closes the dialog on every error path, even when handleReportError shows nothing.
        dismiss()
    }

    private fun onBackClick(view: View) {
        viewModel.decrementStep()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSubmitClick(view: View) {
        viewModel.submitReport(true)
    }

    private fun handleReportError(activity: Activity, throwable: Throwable, feedUserId: Int) {
        // errorResp is null when the helper instance is null or parseError returns null, and in
        // that case no dialog is shown.
        val errorResp =
            (activity.application as TwineApplication).retrofitHelperInstance?.parseError(throwable)
        if (errorResp != null) {
            var message = errorResp.errorMessage
            // The error code is matched ignoring case; for an already-flagged user, the id is
            // recorded through UserDataManager before the message is shown.
            if ("already_flagged_user".equals(errorResp.errorCode, ignoreCase = true)) {
                UserDataManager.addFeedUserToList(feedUserId)
            }
            // An empty server message is replaced with the already-flagged text, whatever the
            // error code was.
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.tw_already_flagged_user)
            }
            TwineDialogHelper.showCommonErrorDialog(activity, message, null)
        }
    }
}
