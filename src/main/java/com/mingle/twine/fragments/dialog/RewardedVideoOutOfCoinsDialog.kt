/*
 * Shows an out-of-coins dialog that cannot be cancelled, with a primary and a secondary button.
 * Their actions are supplied by the caller through setters. A debounced click handler runs the
 * listener for whichever button was tapped, if one is set, and then always dismisses with state
 * loss allowed. When the fragment is recreated from saved state, it puts itself back into
 * DialogQueueManager. The listeners are plain fields, so a recreated instance starts with none
 * until they are set again.
 */
package com.mingle.twine.fragments.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.DialogRewardedVideoOutofcoinsBinding
import com.mingle.twine.utils.DialogQueueManager
import com.mingle.twine.utils.DebouncedOnClickListener

class RewardedVideoOutOfCoinsDialog : BaseDialogFragment() {

    private lateinit var binding: DialogRewardedVideoOutofcoinsBinding
    private var primaryListener: View.OnClickListener? = null
    private var secondaryListener: View.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.MediumDialogFragmentStyle).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_rewarded_video_outofcoins, container, false)
        // The click handler is a property initialized when the fragment is constructed, so it
        // already exists when this runs later in the lifecycle.
        binding.primaryButton.setOnClickListener(onClickListener)
        binding.secondaryButton.setOnClickListener(onClickListener)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != savedInstanceState) {
            // A non-null bundle means the system recreated this instance, so it is handed back to
            // the dialog queue.
            DialogQueueManager.getInstance().enqueue(this, false)
        }
    }

    /**
     * 300 is the interval passed to DebouncedOnClickListener; both buttons share this one handler.
     */
    private val onClickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(v: View?) {
            if (v == binding.primaryButton) {
                primaryListener?.let {
                    it.onClick(v)
                }
            } else if (v == binding.secondaryButton) {
                secondaryListener?.let {
                    it.onClick(v)
                }
            }
            // Dismissal runs after either button, even when no listener was set, and allowing
            // state loss lets it succeed after the host's state is saved.
            dismissAllowingStateLoss()
        }
    }

    fun getSecondaryListener(): View.OnClickListener? {
        return secondaryListener
    }

    fun getPrimaryListener(): View.OnClickListener? {
        return primaryListener
    }

    fun setPrimaryListener(primaryListener: View.OnClickListener?) {
        this.primaryListener = primaryListener
    }

    fun setSecondaryListener(secondaryListener: View.OnClickListener?) {
        this.secondaryListener = secondaryListener
    }

}
