/*
 * Shows a dialog that lets the user flag a message by moving through three reason pages in a
 * ViewPager2, driven by a ReportReasonViewModel shared at activity scope. The companion show()
 * puts the message id and user name into the arguments. onCreate reads them and starts the view
 * model with the id. onViewCreated builds the pager with swiping turned off and subscribes to the
 * view model's events. Step events move the pager and toggle the back and submit buttons, a
 * successful submission notifies the Callback and dismisses, and an error shows a toast and
 * dismisses.
 */
package com.mingle.twine.fragments.dialog.report

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.mingle.DutchCupid.R
import com.mingle.global.extensions.runIfAdded
import com.mingle.global.result.EventObserver
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.DialogReportReasonBinding
import com.mingle.twine.fragments.dialog.BaseDialogFragment
import com.mingle.twine.utils.ViewPager2Util
import com.mingle.twine.viewmodels.ReportReasonViewModel
import com.mingle.twine.views.adapters.ReportUserPagerAdapter

class ReportMessageDialogFragment : BaseDialogFragment() {
    /**
     * Receives the flagged message's id only after the view model reports a successful submission.
     */
    interface Callback {
        fun onMessageFlagged(messageId: Long)
    }
    private lateinit var binding: DialogReportReasonBinding

    /**
     * Assigned only in show(), so every call goes through a null-safe access.
     */
    private var callback: Callback? = null
    /**
     * Scoped to the host activity, so its state lives as long as the activity, not this dialog.
     */
    private val viewModel: ReportReasonViewModel by activityViewModels()

    private val noMessageId: Long = -1
    private var messageId: Long = noMessageId
    private var userName: String = ""


    /**
     * Inflates the fragment layout and returns the root [View].
     *
     * @param inflater The [LayoutInflater] to inflate the UI.
     * @param container Parent view that the fragment view attached to.
     * @param savedInstanceState Bundle with data related to the previous instance of the fragment,
     *                           if fragment is recreating.
     *
     * @return The inflated [View].
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogReportReasonBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Creates the fragment instance.
     *
     * @param savedInstanceState Bundle with data related to the previous instance of the fragment,
     *                           if fragment is recreating.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null arguments bundle leaves the id at the sentinel, which triggers the early dismiss
        // below.
        this.messageId = arguments?.getLong("BUNDLE_REPORT_MESSAGE_ID") ?: noMessageId
        this.userName = arguments?.getString("BUNDLE_REPORT_USER_NAME") ?: ""
        if (this.messageId == noMessageId) {
            // Returning here means startWithMessage is never called with the sentinel id.
            dismiss()
            return
        }
        viewModel.startWithMessage(messageId)
    }

    /**
     * Creates a cancelable [Dialog] with the fragment dialog style.
     *
     * @param savedInstanceState Bundle with data related to the previous instance of the fragment,
     *                          if fragment is recreating.
     *
     * @return New instance of [Dialog].
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.DialogFragmentStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onDestroyView() {
        (binding.viewPager.adapter as? ReportUserPagerAdapter)?.destroyFragments()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        binding.tvWontTell.text = getString(R.string.flag_wont_tell, userName)

        binding.btnBack.setOnClickListener { onBackClick() }
        binding.btnSubmit.setOnClickListener { onSubmitClick() }
        binding.btnCancel.setOnClickListener { onCloseClick() }

        // Local copy captured by the observer lambdas below.
        val viewModel = viewModel
        val reportUserViewPager = binding.viewPager

        // With several reasons the pager shows at once. Otherwise it stays INVISIBLE, so it is
        // still laid out, and the progress bar shows until goToPage's callback sees the pager
        // settle.
        if (viewModel.hasMultipleReasons()) {
            reportUserViewPager.visibility = View.VISIBLE
            binding.progressBar.visibility = View.GONE
        } else {
            reportUserViewPager.visibility = View.INVISIBLE
            binding.progressBar.visibility = View.VISIBLE
        }

        ViewPager2Util.randomizeRecyclerViewId(reportUserViewPager)

        //next, init ViewPager Adapter and its Fragments.
        val viewPagerAdapter = ReportUserPagerAdapter(childFragmentManager, lifecycle)
        viewPagerAdapter.addFragment(ReportReasonLayer1Fragment())
        viewPagerAdapter.addFragment(ReportReasonLayer2Fragment())
        viewPagerAdapter.addFragment(ReportReasonLayer3Fragment())
        reportUserViewPager.adapter = viewPagerAdapter
        // A limit of 3 keeps all three layer pages alive, so input on earlier layers survives
        // moving between steps.
        reportUserViewPager.offscreenPageLimit = 3

        // Pages change only through the view model's step, never by swiping.
        reportUserViewPager.isUserInputEnabled = false

        //observe ViewModel's data
        viewModel.step.observe(viewLifecycleOwner, EventObserver {
            // Each step event both moves the pager and recomputes which buttons are visible.
            updateNavigation(viewModel, it)
        })

        viewModel.freeTextValid.observe(viewLifecycleOwner, EventObserver {
            updateSubmitState(it)
        })

        viewModel.submittingEvent.observe(viewLifecycleOwner, EventObserver {
            updateProgress(it)
        })

        viewModel.submittedEvent.observe(viewLifecycleOwner, EventObserver {
            onFlagResult(it)
        })

        // Any error closes the dialog; see onSubmitError.
        viewModel.errorEvent.observe(viewLifecycleOwner, EventObserver { onSubmitError(it) })
    }

    private fun onBackClick() {
        viewModel.decrementStep()
    }

    private fun onSubmitClick() {
        viewModel.submitReport(true)
    }

    /**
     * A false result is ignored, leaving the dialog open.
     */
    private fun onFlagResult(result: Boolean) {
        if (result) {
            ToastUtil.showToast(activity, getString(R.string.flag_success))
            callback?.onMessageFlagged(messageId)
            dismiss()
        }
    }

    private fun onSubmitError(e: Throwable?) {
        // The toast needs the activity that runIfAdded supplies, but dismiss runs either way.
        runIfAdded {
            showError(e, it)
        }
        dismiss()
    }

    private fun showError(e: Throwable?, it: FragmentActivity) {
        val ex = e?.message

        // A non-empty message is appended after a colon, e.g. "timeout" gives "<report failed
        // text>: timeout"; null or empty shows the bare text.
        if (ex != null && ex.isNotEmpty()) {
            ToastUtil.showToast(
                it, "${it.getString(R.string.tw_report_failed)}: ${e?.message}"
            )
        } else {
            ToastUtil.showToast(it, it.getString(R.string.tw_report_failed))
        }
    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun updateNavigation(viewModel: ReportReasonViewModel, step: Int) {
        val viewPager = binding.viewPager

        // Posting waits until pending layout is done, so the page change applies after the adapter
        // is attached.
        viewPager.post {
            goToPage(viewModel, viewPager, step)
        }

        // With several reasons back appears from step 1. Otherwise back appears only from step 2,
        // so a single-reason flow at step 1 has no back button.
        binding.btnBack.isVisible =
            (viewModel.hasMultipleReasons() && step > 0) || (!viewModel.hasMultipleReasons() && step > 1)

        // last step
        binding.btnSubmit.isVisible = step == 2
        binding.buttonDivider.isVisible = step == 2
    }

    private fun goToPage(viewModel: ReportReasonViewModel, viewPager: ViewPager2, step: Int) {
        if (!viewModel.hasMultipleReasons()) {
            // In single-reason mode a new callback is registered on each step. It reveals the
            // pager once scrolling goes idle, then unregisters itself so it acts once.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        try {
                            viewPager.visibility = View.VISIBLE
                            binding.progressBar.visibility = View.GONE
                            viewPager.unregisterOnPageChangeCallback(this)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }

        // Setting currentItem starts the scroll whose idle state ends the callback above.
        viewPager.currentItem = step

    }

    private fun updateSubmitState(valid: Boolean) {
        // Enabled state and colour change together: red when valid, gray when not.
        binding.btnSubmit.isEnabled = valid
        binding.btnSubmit.setTextColor(
            if (valid) ContextCompat.getColor(requireContext(), R.color.tw_redPrimary)
            else ContextCompat.getColor(requireContext(), R.color.tw_gray)
        )
    }

    private fun updateProgress(progress: Boolean) {
        // Also shown and hidden by the single-reason flow in onViewCreated and goToPage.
        binding.progressBar.isVisible = progress
    }

    companion object {
        @JvmStatic
        fun show(context: Context, messageId: Long, userName: String, callback: Callback) {
            // Does nothing unless the context is a resumed BaseTwineActivity.
            if (context !is BaseTwineActivity) return
            if (!context.isActivityResumed()) return

            val fragment = ReportMessageDialogFragment()
            val bundle = Bundle()
            bundle.putLong("BUNDLE_REPORT_MESSAGE_ID", messageId)
            bundle.putString("BUNDLE_REPORT_USER_NAME", userName)
            fragment.arguments = bundle
            // The callback is kept in a field, not in the arguments bundle.
            fragment.callback = callback
            fragment.show(context.supportFragmentManager, ReportMessageDialogFragment::class.java.simpleName)
        }
    }
}
