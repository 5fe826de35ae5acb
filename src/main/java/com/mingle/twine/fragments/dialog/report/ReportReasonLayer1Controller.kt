package com.mingle.twine.fragments.dialog.report

import com.airbnb.epoxy.TypedEpoxyController
import com.mingle.twine.ViewReportUserListItemBindingModel_
import com.mingle.twine.models.ReportReason

class ReportReasonLayer1Controller(
    private val parent: ReportReasonLayer1Fragment
) : TypedEpoxyController<List<ReportReason>>() {
    /**
     * Ids join the description with the list position, so two reasons sharing one still get distinct
     * ids, for example "Spam0" and "Spam1".
     */
    override fun buildModels(data: List<ReportReason>) {
        data.forEachIndexed { index, reason ->
            ViewReportUserListItemBindingModel_()
                .id("${reason.description}$index")
                .title(reason.description)
                .showArrow(true)
                .onClickListener { _ -> parent.onReasonClick(reason) }
                .addTo(this)
        }
    }
}
