/*
 * Exposes the "viewed me" list, the credit balance, power-account state and unlock progress as
 * LiveData for a screen. Page requests go into a subject, and one subscription filters them,
 * fetches each page, drops duplicate users and merges the result into the list kept by
 * TwineSessionManager. That stored list is what feedUsers publishes. EventBus events about
 * credits, power account, status changes and removed users refresh these values. The bus is
 * registered in init and released in onCleared, and reload must run before any other page request
 * so that the stream has a subscriber.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.models.eventbus.ViewedMeCountUpdatedEvent
import com.mingle.twine.models.eventbus.ViewedMeStatusChangedEvent
import com.mingle.twine.models.response.FeedUserResponse
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.tracking.TrackingUtil
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class ViewedMeViewModel(application: Application) : AndroidViewModel(application) {
    val credits = MutableLiveData<Int?>()
    val loading = MutableLiveData(false)
    val searching = MutableLiveData(false)
    /**
     * Fires once with true when a further page comes back with no users.
     */
    val endReached = SingleLiveEvent<Boolean>()
    val hasUnseenUsers = MutableLiveData<Boolean>()
    val powerAccount = MutableLiveData(false)
    val unlocking = MutableLiveData(false)
    val empty = MutableLiveData(false)
    /**
     * Holds isPowerAccountExpired as it was when the latest first page arrived; updateUnseenFlag
     * reads it.
     */
    val powerAccountSnapshot = MutableLiveData<Boolean>()
    /**
     * Holds true with null on a successful unlock, or false with the error.
     */
    val unlockResult = MutableLiveData<Pair<Boolean, Throwable?>>()
    val feedUsers = MutableLiveData<List<FeedUser>>()

    private val disposables = CompositeDisposable()
    /**
     * Every page request goes through this subject; because it is a PublishSubject, requests sent
     * before subscribeLoadingFeeds runs are lost.
     */
    private val pagingSubject by lazy {
        PublishSubject.create<PagingParams>()
    }
    /**
     * Holds the cursor for the next page; null or empty means the next response starts a new list.
     */
    private var nextCursor: String? = null
    private var feedsSubscribed = false

    /**
     * Reads the cached user on every access, so values always reflect the latest persisted user.
     */
    private val currentUser: User?
        get() = UserDataManager.getCachedUser()

    /**
     * Falls back to 0 when the user, channel setting or rules are absent.
     */
    val unlockCost: Int
        get() = currentUser?.channelSetting?.spendCreditRules?.unlockViewedMeCost ?: 0

    /**
     * The isRegistered check avoids registering twice; powerAccount receives the user's
     * isPowerAccountExpired flag.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        credits.postValue(currentUser?.credits)
        powerAccount.postValue(currentUser?.isPowerAccountExpired)
    }

    /**
     * The result depends only on loading being false; the cursor part accepts a null, empty or
     * filled cursor alike.
     */
    private fun shouldLoadFeeds(it: PagingParams): Boolean =
            loading.value == false && (it.startingAfter?.let { cursor -> cursor.isEmpty() || cursor.isNotEmpty() }
                    ?: true)


    /**
     * Used as the comparer for distinctUntilChanged, so a request is dropped when its cursor
     * matches the last one ignoring case (two nulls match), it is not a forced refresh, and
     * searching is true.
     */
    private fun isSameQuery(old: PagingParams, new: PagingParams): Boolean =
            old.startingAfter.equals(new.startingAfter, true) && !new.forceRefresh && searching.value == true

    private fun subscribeLoadingFeeds() {
        // switchMapSingle disposes a fetch still in flight when a newer request arrives, so only
        // the latest page's response reaches onHandleFeedsResponse; errors arrive as wrappers, so
        // the stream does not terminate.
        disposables.add(pagingSubject
            .filter(::shouldLoadFeeds)
            .distinctUntilChanged(::isSameQuery)
            .doOnNext(::onPreLoadingFeeds)
            .switchMapSingle(
                ::fetchPage
            )
            .doOnEach {
                it.value?.also { wrapperValues ->
                    onPageLoaded(wrapperValues.pagingParams)
                }
            }
            .subscribe(::onHandleFeedsResponse) { e -> Timber.d(e) })
    }

    private fun onHandleFeedsResponse(responseWrapper: ResponseWrapper) {
        // A stored cursor means this response is a further page of the current list
        val isLoadingMore = nextCursor?.isNotEmpty() ?: false
        // A failed fetch has no response, so only the empty flag and the unseen flag are updated.
        responseWrapper.viewedMeResponse?.apply {
            if (users.isNotEmpty()) {
                // For example, with 20 users stored and cursor "abc", a 15-user page is appended,
                // giving 35.
                if (isLoadingMore) {
                    TwineSessionManager.getInstance().addViewedMeUsers(users)
                } else {
                    // A first page replaces the stored list and records the server's total as the
                    // user's viewed-me count.
                    powerAccountSnapshot.value = currentUser?.isPowerAccountExpired
                    TwineSessionManager.getInstance().setViewedMeUsers(users)
                    pagination.totalCount?.let { count ->
                        currentUser?.let { user ->
                            user.whoViewedMeCount = count
                            UserDataManager.persistUser(user)
                            EventBus.getDefault().post(ViewedMeCountUpdatedEvent())
                        }
                    }
                }
                feedUsers.value = TwineSessionManager.getInstance().viewedMeUsers
                // The cursor only advances when the page has users.
                nextCursor = pagination.nextCursor
            } else {
                val shownUsers = feedUsers.value
                // The session list may have grown through other paths, so it is republished when
                // it is longer than what is shown.
                if (shownUsers != null && shownUsers.size < TwineSessionManager.getInstance().viewedMeUsers.size) {
                    feedUsers.postValue(TwineSessionManager.getInstance().viewedMeUsers)
                }
                if (isLoadingMore) {
                    endReached.postValue(true)
                }
            }
        }
        if (!isLoadingMore) {
            empty.postValue(TwineSessionManager.getInstance().viewedMeUsers.isNullOrEmpty())
        }
        updateUnseenFlag()
    }

    private fun onPreLoadingFeeds(pagingParams: PagingParams) {
        // A paged request posts false here, so it never blocks the next request in
        // shouldLoadFeeds.
        loading.postValue(pagingParams.forceRefresh)
        // Requests that carry a cursor mark searching and leave the empty flag untouched.
        if (!pagingParams.startingAfter.isNullOrEmpty()) {
            searching.postValue(true)
            return
        }
        empty.postValue(false)
    }


    private data class PagingParams(val feedUserId: Int, val startingAfter: String?, val forceRefresh: Boolean)

    private data class ResponseWrapper(
            val viewedMeResponse: FeedUserResponse? = null,
            val pagingParams: PagingParams,
            val throwable: Throwable? = null
    )

    /**
     * Maps both success and failure into a ResponseWrapper that keeps the request parameters,
     * which onPageLoaded needs.
     */
    private fun fetchPage(pagingParams: PagingParams): SingleSource<ResponseWrapper> {
        TrackingUtil.trackLoadData("viewed_me")
        return AppRepository.getInstance()
                .fetchViewedMeUsers(pagingParams.feedUserId, pagingParams.startingAfter)
                .compose { upstream -> wrapLoadTransform(upstream, pagingParams) }
                .map { viewedMeResponse -> ResponseWrapper(viewedMeResponse, pagingParams) }
                .onErrorReturn { throwable -> ResponseWrapper(pagingParams = pagingParams, throwable = throwable) }
    }

    private fun onPageLoaded(pagingParams: PagingParams) {
        loading.postValue(false)
        pagingParams.startingAfter?.apply {
            if (isNotEmpty()) {
                searching.postValue(false)
            }
        }
    }

    /**
     * Fetches on the io scheduler, deduplicates only pages that have a cursor, and delivers on the
     * main thread.
     */
    private fun wrapLoadTransform(
            upstream: Single<FeedUserResponse>,
            pagingParams: PagingParams
    ): SingleSource<FeedUserResponse> =
            upstream.subscribeOn(Schedulers.io())
                .map { viewedMeResponse ->
                    if (!pagingParams.startingAfter.isNullOrEmpty()) removeDuplicateUsers(viewedMeResponse)
                    else viewedMeResponse
                }
                .observeOn(AndroidSchedulers.mainThread())

    // Drops users from a further page that are already in the stored list
    private fun removeDuplicateUsers(viewedMeResponse: FeedUserResponse): FeedUserResponse {
        // Changes the response in place; for example, with stored ids {1,2,3} and page ids [3,4],
        // users becomes [4].
        return viewedMeResponse.apply {
            if (viewedMeResponse.users.isNotEmpty()) {
                val storedUsers = TwineSessionManager.getInstance().viewedMeUsers
                val userIdSet = hashSetOf<Int>().apply {
                    storedUsers.forEach { feedUser ->
                        add(feedUser.id)
                    }
                }
                val filtered = viewedMeResponse.users.filterNot { feedUser ->
                    userIdSet.contains(feedUser.id)
                }
                if (filtered.size != viewedMeResponse.users.size) {
                    viewedMeResponse.users = ArrayList(filtered)
                }
            }
        }
    }

    /**
     * When the count is already 0, no server call is made and only the event is posted.
     */
    private fun clearViewedMeCount(myUser: User) {
        if (myUser.whoViewedMeCount > 0) {
            disposables.add(AppRepository.getInstance()
                .resetViewedMeCount(myUser.id)
                .subscribe({
                    myUser.whoViewedMeCount = 0
                    UserDataManager.persistUser(myUser)
                    EventBus.getDefault().post(ViewedMeCountUpdatedEvent())
                }) { throwable -> Timber.d(throwable) }
            )
        } else {
            EventBus.getDefault().post(ViewedMeCountUpdatedEvent())
        }
    }

    fun markViewedMeAsSeen() {
        currentUser?.let {
            // Only a user whose power account is not expired has the count cleared.
            if (!it.isPowerAccountExpired) {
                clearViewedMeCount(it)
            }
        }
    }

    /**
     * Does nothing when there is no cached user.
     */
    fun unlockViewedMe(targetUserId: Int, unlockOption: String) {
        val myUser = currentUser ?: return
        disposables.add(AppRepository.getInstance()
                .unlockViewedMe(targetUserId, unlockOption)
                .doOnSubscribe {
                    unlocking.postValue(true)
                }
                .doOnEvent { _, _ ->
                    unlocking.postValue(false)
                }
                .subscribe({
                    TwineSessionManager.getInstance().viewedMeUsers?.find { feedUser ->
                        feedUser.id == targetUserId
                    }?.isUnlocked = true
                    // The counts come from the server response rather than being computed locally.
                    myUser.whoViewedMeCount = it.getWhoViewedMeCount()
                    myUser.remainingViewedMeToUnlockToday = it.getRemainingViewedMeToUnlockToday()
                    // Only the "coin" option spends credits; for example, 50 credits with a cost
                    // of 10 leaves 40.
                    if (unlockOption == "coin") {
                        myUser.credits = (myUser.credits - unlockCost)
                        UserDataManager.persistUser(myUser)
                        EventBus.getDefault().post(UserCreditsUpdatedEvent())
                    } else {
                        UserDataManager.persistUser(myUser)
                    }
                    EventBus.getDefault().post(ViewedMeCountUpdatedEvent())
                    updateUnseenFlag()
                    unlockResult.postValue(true to null)
                }
                ) { error ->
                    unlockResult.postValue(false to error)
                }
        )
    }

    /**
     * Posts true only when the snapshot is true and either the feed is not enabled or a shown user
     * is still locked; every other case posts false.
     */
    private fun updateUnseenFlag() {
        if (powerAccountSnapshot.value == true) {
            if (isFeedEnabled()) {
                feedUsers.value?.forEach {
                    if (!it.isUnlocked) {
                        hasUnseenUsers.postValue(true)
                        return
                    }
                }
                hasUnseenUsers.postValue(false)
                return
            }
            hasUnseenUsers.postValue(true)
            return
        }
        hasUnseenUsers.postValue(false)
    }

    /**
     * True only while a non-empty cursor for a further page is stored.
     */
    fun hasSearchQuery(): Boolean = nextCursor?.isNotEmpty() ?: false

    fun hasViewedMeAccess(): Boolean {
        return currentUser?.hasViewedMeToUnlockRemaining() ?: false
    }

    fun hasSpecialAccess(): Boolean {
        return currentUser?.isAlwaysAllowed_deperate ?: false
    }

    fun isFeedEnabled(): Boolean {
        return currentUser?.hasUnlockViewedMeLimit ?: false
    }

    fun reload() {
        // The first reload adds the subscription to the paging stream; it is disposed only in
        // onCleared.
        if (!feedsSubscribed) {
            feedsSubscribed = true
            subscribeLoadingFeeds()
        }
        // A forced request clears the cursor first, so it always asks for the first page.
        requestPage(true)
    }

    fun loadNextPage() {
        requestPage(false)
    }

    private fun requestPage(forceRefresh: Boolean) {
        currentUser?.run {
            if (forceRefresh) {
                nextCursor = null
            }
            pagingSubject.onNext(PagingParams(id, nextCursor, forceRefresh))
        }
    }

    /**
     * Clears the stored list before the refresh; this relies on reload having already subscribed
     * the stream.
     */
    fun resetAndReload() {
        empty.postValue(false)
        TwineSessionManager.getInstance().clearViewedMeUsers()
        requestPage(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsUpdatedEvent) {
        currentUser?.let {
            credits.postValue(it.credits)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PowerAccountUpdatedEvent) {
        currentUser?.let {
            powerAccount.postValue(it.isPowerAccountExpired)
            // The snapshot is only updated while it is true, so it can go from true to false but
            // is not set to true here.
            if (powerAccountSnapshot.value == true) {
                powerAccountSnapshot.postValue(it.isPowerAccountExpired)
            }
            feedUsers.postValue(TwineSessionManager.getInstance().viewedMeUsers)
            updateUnseenFlag()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewedMeStatusChangedEvent) {
        feedUsers.postValue(TwineSessionManager.getInstance().viewedMeUsers)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveFeedUserEvent) {
        // Republishes only when the session store reports that a user was removed.
        if (TwineSessionManager.getInstance().removeViewedMeUser(event.getFeedUserId())) {
            feedUsers.postValue(TwineSessionManager.getInstance().viewedMeUsers)
        }
    }

    override fun onCleared() {
        // Disposing stops the paging subscription and any pending unlock or reset calls.
        disposables.dispose()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object

}
