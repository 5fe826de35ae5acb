/*
 * Tests the step flow of ReportReasonViewModel under Robolectric, reading each step and flag
 * through peekContent on its LiveData values. The first test picks a reason whose sub_reasons list
 * is empty and then a sub-reason that allows free text. It checks that the flow reaches the
 * free-text step without submitting, that free-text validity follows the text typed, and that
 * stepping back stops at the first step. The second test caches a user whose
 * message_report_reasons list is empty, starts a message report, and checks that the flow stays at
 * the reason step. It clears the cached user at the end so that user is not left set for the tests
 * that follow.
 */
package com.mingle.twine.viewmodels

import com.google.gson.Gson
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.ReportReason
import com.mingle.twine.models.ReportSubReason
import com.mingle.twine.models.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportReasonViewModelTest {
    @Test
    fun aReasonThatTakesFreeTextWaitsForTheTextAndBackStopsAtTheFirstStep() {
        val model = ReportReasonViewModel(RuntimeEnvironment.getApplication())
        model.startWithReportedUser(2, 12)
        // The reason is parsed from JSON with Gson, as the server would send it; an empty
        // sub_reasons list still leads to the sub-reason step.
        model.selectReason(Gson().fromJson("""{"description": "Other", "sub_reasons": []}""", ReportReason::class.java))
        assertEquals(ReportReasonViewModel.STEP_SUB_REASON, model.step.value!!.peekContent())
        model.selectSubReason(
            Gson().fromJson("""{"description": "Something else", "category": "other", "allow_free_text": true}""", ReportSubReason::class.java)
        )
        // The free-text step comes, and nothing is sent until the text is submitted.
        assertEquals(ReportReasonViewModel.STEP_CUSTOM_FREE_TEXT, model.step.value!!.peekContent())
        assertEquals(false, model.submittingEvent.value!!.peekContent())
        // An empty string must count as invalid free text; the next call shows that any non-empty
        // text turns validity on.
        model.setFreeText("")
        assertEquals(false, model.freeTextValid.value!!.peekContent())
        model.setFreeText("He asked for money")
        assertEquals(true, model.freeTextValid.value!!.peekContent())

        // The flow went forward twice, from reason to sub-reason to free text, so the third
        // decrement checks that going back does not move below STEP_REASON.
        repeat(3) { model.decrementStep() }
        assertEquals(ReportReasonViewModel.STEP_REASON, model.step.value!!.peekContent())
    }

    @Test
    fun aMessageReportWithNoReasonsConfiguredStaysAtTheFirstStep() {
        // Only channel_setting.message_report_reasons is given, so startWithMessage finds an empty
        // list of reasons.
        UserDataManager.setCachedUser(Gson().fromJson("""{"channel_setting": {"message_report_reasons": []}}""", User::class.java))
        val model = ReportReasonViewModel(RuntimeEnvironment.getApplication())
        model.startWithMessage(7)
        // No reason is auto-selected, so the flow waits at the reason step.
        assertEquals(listOf<ReportReason>(), model.reasons.value)
        assertEquals(ReportReasonViewModel.STEP_REASON, model.step.value!!.peekContent())
        UserDataManager.clearCachedUser()
    }
}
