/*
 * Lists the sub-reasons of whichever reason is selected in the activity-scoped view model, and
 * reports a tapped sub-reason back to it. The binding set in onCreateContentView is needed by
 * onViewCreated. The lazily built controller holds this fragment, so its item clicks call
 * onSubReasonClick.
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
import com.mingle.twine.models.ReportSubReason
import com.mingle.twine.viewmodels.ReportReasonViewModel

class ReportReasonLayer2Fragment : BaseFragment() {
    private val viewModel: ReportReasonViewModel by activityViewModels()

    private lateinit var binding: DialogReportReasonListBinding
    private val controller: ReportReasonLayer2Controller by lazy {
        ReportReasonLayer2Controller(this)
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
            // Each new selection replaces the whole list with that reason's subReasons. Observing
            // with viewLifecycleOwner stops updates once the view is destroyed.
            selectedReason.observe(viewLifecycleOwner) { reason ->
                controller.setData(reason.subReasons)
            }
        }
    }

    fun onSubReasonClick(reason: ReportSubReason) {
        // Only records the choice in the shared view model; this fragment does nothing else with
        // the tap.
        viewModel.selectSubReason(reason)
    }
}
