/*
 * Supplies the free-text page of the report flow. Its layout comes from a view binding, and every
 * edit to the text field is passed to the activity-scoped ReportReasonViewModel. The hosting
 * dialog uses that same model instance, so it always sees the current text without reading the
 * field itself.
 */
package com.mingle.twine.fragments.dialog.report

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.mingle.twine.databinding.DialogReportReasonFreeTextBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.viewmodels.ReportReasonViewModel

class ReportReasonLayer3Fragment : BaseFragment() {

    /**
     * Scoped to the activity, so this page writes into the same model instance the report dialog
     * observes.
     */
    private val viewModel: ReportReasonViewModel by activityViewModels()
    private lateinit var binding: DialogReportReasonFreeTextBinding


    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogReportReasonFreeTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.etFreeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit and sends the whole current text, not just the changed part.
            override fun afterTextChanged(s: Editable?) {
                viewModel.setFreeText(s.toString())
            }

        })
    }

}
