/*
 * Drives a stepwise report flow for either a chat message or a user, ending in one submission. A
 * start method records the target and loads the matching reason list from the cached user's
 * channel settings. selectReason moves the step to sub-reasons, and selectSubReason either moves
 * to the free-text step or submits straight away. submitReport sends the report through
 * AppRepository for a user or the inbox service for a message, with submittingEvent set around the
 * request and submittedEvent or errorEvent at the end. Requests are bound to this ViewModel with
 * AutoDispose.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.global.autodispose.AutoDisposeAndroidViewModel
import com.mingle.global.result.Event
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.ReportReason
import com.mingle.twine.models.ReportSubReason
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.requests.ReportUser
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.scheduler.SchedulerUtils
import com.mingle.twine.utils.tracking.TrackingUtil
import com.uber.autodispose.AutoDispose
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class ReportReasonViewModel(app: Application) : AutoDisposeAndroidViewModel(app) {

    companion object {
        /**
         * Steps run in order 0 to 2; decrementStep walks back through them and stops at
         * STEP_REASON.
         */
        const val STEP_REASON = 0
        const val STEP_SUB_REASON = 1
        const val STEP_CUSTOM_FREE_TEXT = 2
    }

    private val _reasons = MutableLiveData<List<ReportReason>?>().apply { value = emptyList() }
    private val _selectedReason = MutableLiveData<ReportReason>()
    private val _step = MutableLiveData<Event<Int>>().apply { value = Event(STEP_REASON) }
    private val _freeTextValid = MutableLiveData<Event<Boolean>>().apply { value = Event(false) }
    private val submitting = MutableLiveData<Event<Boolean>>().apply { value = Event(false) }
    private val submitted = MutableLiveData<Event<Boolean>>().apply { value = Event(false) }
    private val _errorEvent = MutableLiveData<Event<Throwable?>>().apply { value = Event(null) }

    /**
     * Reported user account
     */
    private var reportedUserId = -1

    /**
     * -1 marks no user target; hasReportedUser needs both ids set, and startWithMessage resets
     * both.
     */
    private var reportedInboxUserId = -1

    /**
     * -1L marks no message target; startWithReportedUser resets it, so at most one target check
     * passes.
     */
    private var messageId = -1L

    /**
     * Sent only when submitReport gets addFreeText true; otherwise an empty string goes out.
     */
    private var freeText = ""

    /**
     * Set only by selectSubReason; submitReport reads it in both branches, so calling submitReport
     * before a sub-reason is chosen throws UninitializedPropertyAccessException.
     */
    private lateinit var _currentReportSubReason: ReportSubReason

    private fun hasMessageId() = messageId != -1L

    private fun hasReportedUser() = reportedUserId != -1 && reportedInboxUserId != -1

    /**
     * Posts on the default EventBus so its subscribers can drop the reported user; both ids go
     * into the event.
     */
    private fun removeFeedUser(userId: Int, inboxUserId: Int) {
        val event = RemoveFeedUserEvent().apply {
            setFeedUserId(userId)
            setInboxUserId(inboxUserId)
        }
        EventBus.getDefault().post(event)
    }

    val errorEvent: LiveData<Event<Throwable?>>
        get() = _errorEvent

    val submittingEvent: LiveData<Event<Boolean>>
        get() = submitting

    val reasons: LiveData<List<ReportReason>?>
        get() = _reasons

    val freeTextValid: LiveData<Event<Boolean>>
        get() = _freeTextValid

    val submittedEvent: LiveData<Event<Boolean>>
        get() = submitted

    fun hasMultipleReasons() = (_reasons.value?.size ?: 0) > 1

    fun startWithMessage(messageId: Long) {
        this.reportedUserId = -1
        this.reportedInboxUserId = -1
        this.messageId = messageId

        val configuration = UserDataManager.getCachedUser()
        // This is null when there is no cached user or channel setting, which leaves reasons null
        // and skips the auto-selection below.
        _reasons.value = configuration?.channelSetting?.messageReportReasons

        // With a single reason it is auto-selected; an empty list selects nothing.
        _reasons.value?.takeIf { it.isNotEmpty() }?.let {
            if (!hasMultipleReasons()) {
                // Selecting also advances the step to STEP_SUB_REASON, skipping the reason screen.
                selectReason(it[0])
            }
        }
    }

    fun startWithReportedUser(reportedUserId: Int, reportedInboxUserId: Int) {
        this.messageId = -1L
        this.reportedUserId = reportedUserId
        this.reportedInboxUserId = reportedInboxUserId

        val configuration = UserDataManager.getCachedUser()
        // Unlike the message start, no reason is auto-selected here, even when the list has one
        // entry.
        _reasons.value = configuration?.channelSetting?.userReportReasons
    }

    fun submitReport(addFreeText: Boolean) {
        // The user target is checked first; if neither target is set, nothing is sent and no event
        // fires.
        when {
            hasReportedUser() -> {
                val category = _currentReportSubReason.category
                // A missing reason is sent as an empty string in the user branch. The message
                // branch passes it through as null.
                val reason = _selectedReason.value?.description ?: ""
                val subReason = _currentReportSubReason.description
                val customMessage = if (addFreeText) freeText else ""
                TrackingUtil.trackFlag(category, reason, subReason, customMessage)

                val request = ReportUser(getApplication<Application>(), reportedUserId, category, reason, subReason, customMessage)
                AppRepository.getInstance().reportUser(reportedUserId, request)
                        .doOnSubscribe { submitting.value = Event(true) }
                        .doOnTerminate { submitting.value = Event(false) }
                        .`as`(AutoDispose.autoDisposable<Any>(this))
                        .subscribe({
                            // On success the user id is added to UserDataManager's list, removed
                            // from the session feed and announced over EventBus before
                            // submittedEvent fires.
                            UserDataManager.addFeedUserToList(reportedUserId)

                            // remove user from current feed
                            TwineSessionManager.getInstance().removeFeedUser(reportedUserId)
                            removeFeedUser(reportedUserId, reportedInboxUserId)

                            submitted.value = Event(true)
                        }, {
                            _errorEvent.value = Event(it)
                            Timber.d(it)
                        })
            }
            hasMessageId() -> {
                // If the inbox service is unavailable, or reportMessageWithDetails returns null,
                // the safe calls skip the whole chain and no submitting, submitted or error event
                // is emitted.
                TwineApplication.instance.inboxServiceOrConnect?.apply {
                    val category = _currentReportSubReason.category
                    val reason = _selectedReason.value?.description
                    this.reportMessageWithDetails(messageId,
                            category,
                            reason,
                            _currentReportSubReason.description,
                            if (addFreeText) freeText else "")
                            ?.subscribeOn(SchedulerUtils.backgroundScheduler())
                            ?.observeOn(SchedulerUtils.mainThread())
                            ?.doOnSubscribe { submitting.value = Event(true) }
                            ?.doOnTerminate { submitting.value = Event(false) }
                            ?.`as`(AutoDispose.autoDisposable<Any>(this@ReportReasonViewModel))
                            ?.subscribe({
                                TwineApplication.instance.inboxServiceOrConnect?.run {
                                    // After the detailed report succeeds, reportMessage is called
                                    // for the same id on a freshly fetched service, and skipped if
                                    // that is null.
                                    this.reportMessage(messageId)
                                }
                                submitted.value = Event(true)
                            }, { _errorEvent.value = Event(it) })
                }
            }
        }
    }

    val selectedReason: LiveData<ReportReason>
        get() = _selectedReason

    val step: LiveData<Event<Int>>
        get() = _step

    fun decrementStep() {
        // A null step reads as 0, so nothing changes; from STEP_CUSTOM_FREE_TEXT (2) one call
        // gives 1.
        val value = _step.value?.peekContent() ?: 0

        if (value > 0) {
            _step.value = Event(value - 1)
        }
    }

    fun setFreeText(text: String) {
        this.freeText = text
        // Any non-empty text, whitespace included, counts as valid.
        _freeTextValid.value = Event(text.isNotEmpty())
    }

    fun selectReason(reason: ReportReason) {
        _selectedReason.value = reason
        _step.value = Event(STEP_SUB_REASON)
    }

    fun selectSubReason(subReason: ReportSubReason) {
        _currentReportSubReason = subReason
        // Sub-reasons that allow free text move to step 2 and wait for input; others submit at
        // once without free text.
        if (subReason.isAllowFreeText)
            _step.value = Event(STEP_CUSTOM_FREE_TEXT)
        else
            submitReport(false)
    }

}
