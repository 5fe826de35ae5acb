package com.mingle.twine.fragments.dialog.report

import com.airbnb.epoxy.TypedEpoxyController
import com.mingle.twine.ViewReportUserListItemBindingModel_
import com.mingle.twine.models.ReportSubReason

class ReportReasonLayer2Controller(
    private val parent: ReportReasonLayer2Fragment
) : TypedEpoxyController<List<ReportSubReason>>() {
    /**
     * Ids join id, title and position, so repeated titles or ids still stay distinct, for example
     * id 3 titled "Spam" at index 0 gives "3Spam0"; no arrow is shown on these items.
     */
    override fun buildModels(data: List<ReportSubReason>) {
        data.forEachIndexed { index, reason ->
            ViewReportUserListItemBindingModel_()
                .id("${reason.id}${reason.title}$index")
                .title(reason.title)
                .showArrow(false)
                .onClickListener { _ -> parent.onSubReasonClick(reason) }
                .addTo(this)
        }
    }
}
