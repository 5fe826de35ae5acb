/*
 * Lists the top-level report reasons held by a view model shared with the host activity, and
 * passes a tapped reason back to it. onCreateContentView must run first, because onViewCreated
 * reads the binding it sets. The lazy controller gets this fragment as its parent, so its item
 * clicks reach onReasonClick.
 */
package com.mingle.twine.fragments.dialog.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.mingle.twine.databinding.DialogReportReasonListBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.models.ReportReason
import com.mingle.twine.viewmodels.ReportReasonViewModel

class ReportReasonLayer1Fragment : BaseFragment() {
    /**
     * Activity scope means any fragment of the same activity that asks for ReportReasonViewModel
     * gets this same instance.
     */
    private val viewModel: ReportReasonViewModel by activityViewModels()

    private lateinit var binding: DialogReportReasonListBinding

    private val controller: ReportReasonLayer1Controller by lazy {
        ReportReasonLayer1Controller(this)
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogReportReasonListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            recyclerView.run {
                layoutManager = LinearLayoutManager(requireContext())
                setController(controller)
            }
        }
        with(viewModel) {
            // Bound to the view lifecycle, so a recreated view observes again and receives the
            // current list.
            reasons.observe(viewLifecycleOwner) { reasons ->
                controller.setData(reasons)
            }
        }
    }

    fun onReasonClick(reason: ReportReason) {
        viewModel.selectReason(reason)
    }
}
