/*
 * Drives the who-online list screen. It pages through the who-online repository call, keeps the
 * combined list in TwineSessionManager, and exposes that list, the loading, refreshing, empty and
 * hint flags, and the search-hidden flag as LiveData. loadInitialPage, loadNextPage and
 * reloadFeeds all go through requestPage into one PublishSubject. Its pipeline filters each
 * request, marks loading, fetches, clears loading and then merges the result. The fields
 * currentPage, maxPage and refreshing are shared by requestPage, the pipeline filter and the
 * response handler, so their updates decide which later requests pass. EventBus events update the
 * list until onCleared unregisters and disposes the pipeline.
 */
package com.mingle.twine.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.eventbus.WhoOnlineStatusChangedEvent
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.tracking.TrackingUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class WhoOnlineViewModel(application: Application)
  : AndroidViewModel(application) {

    /**
     * Holds the list to show; isRefresh is true when page 1 replaced the list, and false for
     * appended pages or local edits.
     */
    private val onlineFeeds = MutableLiveData<OnlineFeeds>()
    private val loading = MutableLiveData<Boolean>()
    private val loadingMore = MutableLiveData<Boolean>()
    private val empty = MutableLiveData<Boolean>()
    private val showRefreshing = MutableLiveData<Boolean>()
    private val searchHidden = MutableLiveData<Boolean>()
    private val showHint = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    /**
     * Last page the filter lets through other than page 1. It is 0 until a response sets it, so
     * before then only page 1 passes; with totalPages 3, pages 2 and 3 pass and page 4 is dropped.
     */
    private var maxPage = 0
    /**
     * Last page merged into the list; requestPage asks for currentPage + 1 next.
     */
    private var currentPage = 1
    /**
     * Set from onPreLoadingFeeds for a forced request and cleared in onPostLoadingFeeds; while it
     * is true the filter drops every request.
     */
    private var refreshing = false

    /**
     * Lazy, so the pipeline is built and its subscription added to disposables on the first
     * request only.
     */
    private val pagingSubject: PublishSubject<PagingParams> by lazy { subscribeLoadingFeeds() }

    /**
     * forceRefresh restarts at page 1 and resets currentPage to 1; forceRefreshFromUser only
     * decides whether the refresh spinner shows.
     */
    private data class PagingParams(

            val page: Int,

            val forceRefresh: Boolean,

            val forceRefreshFromUser: Boolean
    )

    /**
     * Carries either data or a throwable together with the params that produced it, so a failed
     * request flows down as a value and the pipeline keeps running.
     */
    private data class WhoOnlineResponse(

            val data: com.mingle.twine.models.response.WhoOnlineResponse? = null,

            val pagingParams: PagingParams,

            val throwable: Throwable? = null
    )

    data class OnlineFeeds(

            val data: List<FeedUser>,

            val isRefresh: Boolean
    )

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        currentUser?.let { user ->
            searchHidden.value = user.isFeedSearchHidden
        }
    }

    private val currentUser: User?
        get() = UserDataManager.getCachedUser()

    val searchHiddenData: LiveData<Boolean>
        get() = searchHidden

    val onlineFeedsData: LiveData<OnlineFeeds>
        get() = onlineFeeds

    val loadingMoreData: LiveData<Boolean>
        get() = loadingMore

    val refreshingData: LiveData<Boolean>
        get() = showRefreshing

    val emptyData: LiveData<Boolean>
        get() = empty

    val loadingData: LiveData<Boolean>
        get() = loading

    val hintVisibleData: LiveData<Boolean>
        get() = showHint

    /**
     * Returns early once a list has been published, so a view that observes again keeps the list
     * held here instead of reloading.
     */
    fun loadInitialPage() {
        if (onlineFeeds.value != null) {
            return
        }

        requestPage(true)
    }

    /**
     * Dropped by the filter when currentPage + 1 exceeds maxPage or a forced refresh is running.
     */
    fun loadNextPage() {
        requestPage()
    }

    /**
     * With currentPage 2, a normal call asks for page 3; a forced call asks for page 1 whatever
     * currentPage is.
     */
    private fun requestPage(forceRefresh: Boolean = false, fromUser: Boolean = false) {
        pagingSubject.onNext(
                PagingParams(
                        if (forceRefresh) 1 else currentPage + 1,
                        forceRefresh,
                        fromUser
                )
        )
    }

    /**
     * The request pipeline is built once, on first use of pagingSubject. Its filter drops every
     * request while a forced refresh is in flight, and any page above maxPage except page 1. A
     * repeat of the previous page is dropped while it is still loading, unless it forces a refresh.
     */
    private fun subscribeLoadingFeeds(): PublishSubject<PagingParams> {
        return PublishSubject.create<PagingParams>().also { subject ->
            disposables.add(subject
                    .filter { it ->
                        return@filter !refreshing
                                && (it.page == 1 || it.page <= maxPage)
                    }
                    // a repeated page is skipped while it is still loading, unless it is a forced refresh
                    .distinctUntilChanged { old, params ->
                        return@distinctUntilChanged old.page == params.page
                                && !params.forceRefresh
                                && (loadingMore.value == true || loading.value == true)
                    }
                    .doOnNext { params ->
                        onPreLoadingFeeds(params)
                    }
                    .switchMapSingle { pagingParams ->
                        TrackingUtil.trackLoadData("who_online")
                        // switchMapSingle drops the result of a request still in flight when a
                        // newer one passes, so only the latest response reaches the handler.
                        AppRepository.getInstance()
                                .getWhoOnline(pagingParams.page)
                                .compose { upstream ->
                                    applyRequestTransform(upstream, pagingParams)
                                }
                                .map { feedsResponse ->
                                    return@map WhoOnlineResponse(feedsResponse, pagingParams)
                                }
                                .onErrorReturn { throwable ->
                                    return@onErrorReturn WhoOnlineResponse(pagingParams = pagingParams, throwable = throwable)
                                }
                    }
                    .doOnEach { responseNotification ->
                        responseNotification.value?.let { response ->
                            onPostLoadingFeeds(response.pagingParams)
                        }
                    }
                    .subscribe({ response ->
                        onHandleFeedsResponse(response)
                    }, { throwable ->
                        Timber.d(throwable)
                    }))
        }
    }

    /**
     * Runs the dedup mapping on the io scheduler for pages above 1, then switches back to the main
     * thread so doOnEach and subscribe set LiveData there. Page 1 responses pass unchanged.
     */
    private fun applyRequestTransform(upstream: Single<com.mingle.twine.models.response.WhoOnlineResponse>, pagingParams: PagingParams): Single<com.mingle.twine.models.response.WhoOnlineResponse> {
        return upstream
                .observeOn(Schedulers.io())
                .map { response ->
                    if (pagingParams.page > 1) {
                        return@map removeExistingUsers(response)
                    }

                    return@map response
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    // drops users of a later page that are already in the shown list
    private fun removeExistingUsers(whoOnlineResponse: com.mingle.twine.models.response.WhoOnlineResponse): com.mingle.twine.models.response.WhoOnlineResponse {
        // For later pages maxPage is updated here; for page 1 onHandleFeedsResponse sets it.
        maxPage = whoOnlineResponse.totalPages
        // A negative page count returns the response without filtering.
        if (maxPage < 0) {
            return whoOnlineResponse
        }

        onlineFeeds.value?.data?.let { users ->
            var ignoreIds = HashSet<Int>(users.size + 1)
            for (user in users) {
                ignoreIds.add(user.id)
            }

            // With shown ids {1, 2, 3} and result ids [3, 4], newUsers is [4]; searchResult is
            // rewritten in place only when something was removed.
            val newUsers = whoOnlineResponse.searchResult.filterNot { ignoreIds.contains(it.id) }
            if (newUsers.size != whoOnlineResponse.searchResult.size) {
                whoOnlineResponse.searchResult.clear()
                whoOnlineResponse.searchResult.addAll(newUsers)
            }
        }

        return whoOnlineResponse
    }

    /**
     * Sets loadingMore for later pages or loading for page 1, which the distinctUntilChanged check
     * also reads. The spinner shows only for a forced refresh that came from the user.
     */
    private fun onPreLoadingFeeds(pagingParams: PagingParams) {
        refreshing = pagingParams.forceRefresh
        if (pagingParams.page > 1) {
            loadingMore.value = true
        } else {
            loading.value = true
            showRefreshing.value = pagingParams.forceRefresh && pagingParams.forceRefreshFromUser
        }
    }

    /**
     * Runs for error-wrapped responses too, because onErrorReturn turns failures into values; it
     * clears only the flag matching the page.
     */
    private fun onPostLoadingFeeds(pagingParams: PagingParams) {
        refreshing = false
        if (pagingParams.page > 1) {
            loadingMore.value = false
        } else {
            loading.value = false
            showRefreshing.value = false
        }
    }

    /**
     * A response carrying a throwable has no data, so only the empty flag is updated, from the
     * session list as it stands.
     */
    private fun onHandleFeedsResponse(response: WhoOnlineResponse) {
        val isNextPage = response.pagingParams.page > 1
        var totalPages = 0
        response.data?.let { data ->
            val users = data.searchResult
            totalPages = data.totalPages

            // A non-empty page 1 replaces the session list and sets maxPage; a later page appends
            // to it.
            if (!users.isNullOrEmpty()) {
                if (isNextPage) {
                    TwineSessionManager.getInstance().addWhoOnlineUsers(users)
                } else {
                    maxPage = totalPages
                    TwineSessionManager.getInstance().whoOnlineUsers = users
                }

                onlineFeeds.value = OnlineFeeds(TwineSessionManager.getInstance().whoOnlineUsers, !isNextPage)

                // A successful page 3 sets currentPage to 3, so the next request asks for 4; a
                // forced refresh always resets it to 1.
                currentPage = if (response.pagingParams.forceRefresh) {
                    1
                } else {
                    response.pagingParams.page
                }

            } else if (!isNextPage) {
                // An empty page 1 clears the session list and publishes an empty refresh.
                TwineSessionManager.getInstance().whoOnlineUsers = emptyList()
                onlineFeeds.value = OnlineFeeds(TwineSessionManager.getInstance().whoOnlineUsers, true)
            } else {
                // An empty later page still advances currentPage; if every user on page 2 was a
                // duplicate, the next request asks for page 3.
                currentPage = response.pagingParams.page
            }

            updateHintVisibility()
        }

        // Computed from the session list, so after a failed page 1 it reflects the list that was
        // already there.
        empty.value = TwineSessionManager.getInstance().whoOnlineUsers.isEmpty()
    }

    /**
     * Clears the empty state first so it hides while the forced page 1 loads.
     */
    fun reloadFeeds(fromUser: Boolean = false) {
        empty.value = false
        requestPage(forceRefresh = true, fromUser = fromUser)
    }

    /**
     * Only turns the hint on, when the tutorial flag is set and the list is non-empty; hideHint is
     * what turns it off.
     */
    private fun updateHintVisibility() {
        if (UserSharedPrefs.getInstance().isNeedToShowWhoOnlineTutorial(getApplication())
                && !TwineUtils.isNullOrEmpty(TwineSessionManager.getInstance().whoOnlineUsers)) {
            showHint.value = true
        }
    }

    fun hideHint() {
        showHint.value = false
    }

    /**
     * Persists the flag so later updateHintVisibility calls no longer show the hint.
     */
    fun markHintSeen() {
        UserSharedPrefs.getInstance().setNeedToShowWhoOnlineTutorial(getApplication(), false)
    }

    override fun onCleared() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Disposes the pipeline subscription; requests sent to the subject after this are not
        // handled.
        disposables.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FeedSearchHiddenChanged) {
        searchHidden.value = event.isFeedSearchHidden
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(feedUserFilterChangedEvent: FeedUserFilterChanged) {
        // A filter change reloads from page 1 without the user refresh spinner.
        reloadFeeds()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WhoOnlineStatusChangedEvent) {
        // Republishes the session list as a non-refresh so observers redraw after a status change.
        onlineFeeds.value = OnlineFeeds(TwineSessionManager.getInstance().whoOnlineUsers, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(removeFeedUserEvent: RemoveFeedUserEvent) {
        // Republishes only when the session manager reports that it removed the user.
        if (TwineSessionManager.getInstance().removeWhoOnlineUser(removeFeedUserEvent.feedUserId)) {
            onlineFeeds.value = OnlineFeeds(TwineSessionManager.getInstance().whoOnlineUsers, false)
        }
    }
}
