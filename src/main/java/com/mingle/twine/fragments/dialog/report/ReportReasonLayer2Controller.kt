package com.mingle.twine.fragments.dialog.report

import com.airbnb.epoxy.TypedEpoxyController
import com.mingle.twine.ViewReportUserListItemBindingModel_
import com.mingle.twine.models.ReportSubReason

class ReportReasonLayer2Controller(
    private val parent: ReportReasonLayer2Fragment
) : TypedEpoxyController<List<ReportSubReason>>() {
    /**
     * Ids join category, description and position, so repeated descriptions or categories still
     * stay distinct, for example category "spam" with "Spam" at index 0 gives "spamSpam0"; no arrow
     * is shown on these items.
     */
    override fun buildModels(data: List<ReportSubReason>) {
        data.forEachIndexed { index, reason ->
            ViewReportUserListItemBindingModel_()
                .id("${reason.category}${reason.description}$index")
                .title(reason.description)
                .showArrow(false)
                .onClickListener { _ -> parent.onSubReasonClick(reason) }
                .addTo(this)
        }
    }
}
