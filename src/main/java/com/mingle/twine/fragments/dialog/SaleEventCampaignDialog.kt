/*
 * Shows a full sale-event dialog configured by three string arguments: the event color, the banner
 * URL and the end date. onCreate reads them into lateinit fields before onCreateContentView uses
 * them. The parsed color, or a fallback, fills the banner's placeholder and error states and tints
 * the primary button. A TextCountDownHelper writes the remaining time into a text view and
 * dismisses the dialog when it finishes. Close dismisses, while the primary and secondary buttons
 * only run the caller's listeners. The dismiss listener is notified on every dismissal.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.bumptech.glide.RequestManager
import com.mingle.DutchCupid.R
import com.mingle.global.utils.GlideUtil
import com.mingle.twine.databinding.DialogSaleEventCampaignBinding
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TextCountDownHelper
import com.mingle.twine.utils.TwineUtils

import java.lang.ref.WeakReference

class SaleEventCampaignDialog : BaseDialogFragment() {

    /**
     * Lets the host react when the dialog goes away; it is called from onDismiss.
     */
    interface OnDismissListener {
        fun onDismiss()
    }
    
    /**
     * These three values come from the argument bundle written by createInstance and are read in
     * onCreate.
     */
    private lateinit var colorString: String
    private lateinit var bannerUrl: String
    private lateinit var endDate: String
    private lateinit var binding: DialogSaleEventCampaignBinding
    private var primaryListener: View.OnClickListener? = null
    private var secondaryListener: View.OnClickListener? = null
    /**
     * Created in startCountDown while the view is built, and cancelled in onDestroy.
     */
    private lateinit var saleEventCountDownHelper: TextCountDownHelper
    private var dismissListener: OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.DialogFragmentStyle).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogSaleEventCampaignBinding.inflate(inflater, container, false)

        // The color is parsed once and the same int is reused for the banner placeholder, the
        // banner error state and the button tint.
        val eventColor = parseEventColor(requireContext(), colorString)
        GlideUtil.withRequestManager(binding.bannerImage.context) { loadBanner(eventColor, it) }

        // apply primary background color
        val background = ContextCompat.getDrawable(binding.primaryButton.context, R.drawable.tw_dialog_primary_button_background)
        // The tint is applied to the freshly loaded drawable before it becomes the button
        // background.
        TwineUtils.applyBackgroundColor(eventColor, background)
        binding.primaryButton.background = background
        startCountDown(endDate)

        val text = SpannableString(getString(R.string.tw_sale_event_show_tomorrow))
        // The span runs from 0 to the full length, so the whole label is underlined.
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        binding.secondaryButton.text = text

        binding.closeButton.setOnClickListener(debouncedClickListener)
        binding.primaryButton.setOnClickListener(debouncedClickListener)
        binding.secondaryButton.setOnClickListener(debouncedClickListener)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (null != arguments) {
            // These keys must match the ones written in createInstance.
            colorString = arguments.getString("event_color", "")
            bannerUrl = arguments.getString("banner_url", "")
            endDate = arguments.getString("end_date", "")
        } else {
            // Without arguments there is nothing to show, so the dialog closes immediately.
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown started in startCountDown so it no longer updates the text view or
        // calls dismiss.
        saleEventCountDownHelper.cancelTimer()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for every dismissal path, including the close button and the end of the
        // countdown.
        dismissListener?.onDismiss()
    }

    private fun startCountDown(endDate: String) {
        // The helper gets the context through a WeakReference, the end date, the view to update
        // and the label text; its finish callback dismisses.
        saleEventCountDownHelper = TextCountDownHelper(
            WeakReference(context),
            endDate,
            object : TextCountDownHelper.CallBack {
                override fun onCountDownFinished() {
                    // Dismissal allows state loss because the timer can finish after the host's
                    // state is saved.
                    dismissAllowingStateLoss()
                }
            },
            binding.countDownText,
            getString(R.string.tw_sale_event_sale_ends_in)
        )
        saleEventCountDownHelper.startCountDown()
    }

    private fun loadBanner(eventColor: Int, requestManager: RequestManager) {
        // Placeholder and error both use a solid event-color drawable, so the banner area shows
        // that color while loading or on failure; dontAnimate skips the transition.
        requestManager.load(bannerUrl)
            .placeholder(ColorDrawable(eventColor))
            .error(ColorDrawable(eventColor))
            .dontAnimate()
            .into(binding.bannerImage)
    }

    private fun parseEventColor(context: Context, eventColor: String): Int {
        return try {
            // Color.parseColor accepts forms such as "#FF5722" and throws for text it cannot read;
            // any exception falls back to tw_primaryColor.
            Color.parseColor(eventColor)
        } catch (e: Exception) {
            e.printStackTrace()
            ContextCompat.getColor(context, R.color.tw_primaryColor)
        }
    }

    /**
     * Unlike close, the primary and secondary buttons do not dismiss here; closing after them is
     * left to the caller's listener.
     */
    private val debouncedClickListener: DebouncedOnClickListener = object : DebouncedOnClickListener() {
        override fun onDebouncedClick(v: View) {
            if (v == binding.closeButton) {
                dismiss()
            } else if (v == binding.primaryButton) {
                primaryListener?.let {
                    it.onClick(v)
                }
            } else if (v == binding.secondaryButton) {
                secondaryListener?.let {
                    it.onClick(v)
                }
            }
        }
    }

    fun getPrimaryListener(): View.OnClickListener? {
        return primaryListener
    }

    fun setPrimaryListener(primaryListener: View.OnClickListener?) {
        this.primaryListener = primaryListener
    }

    fun getSecondaryListener(): View.OnClickListener? {
        return secondaryListener
    }

    fun setSecondaryListener(secondaryListener: View.OnClickListener?) {
        this.secondaryListener = secondaryListener
    }

    fun setDismissListener(dismissListener: OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    companion object {
        @JvmStatic
        fun createInstance(colorString: String, bannerUrl: String, endDate: String): SaleEventCampaignDialog {
            return SaleEventCampaignDialog().apply {
                arguments = Bundle().apply {
                    putString("event_color", colorString)
                    putString("banner_url", bannerUrl)
                    putString("end_date", endDate)
                }
            }
        }
    }

}
