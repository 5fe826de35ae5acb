/*
 * Pages through the users the cached user has liked and publishes them through LiveData. load
 * fetches the first page and replaces the list kept in TwineSessionManager, while loadMoreFeeds
 * appends later pages to it, following nextCursor. Every value posted to feeds wraps that shared
 * session list, not the raw response, so EventBus handlers can re-emit it after other code changes
 * it. onCleared empties the shared list, drops pending requests and unregisters from EventBus.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.PeopleILikedStatusChangedEvent
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.response.FeedUserResponse
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.tracking.TrackingUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import javax.inject.Inject

class PeopleILikedViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val _feeds = MutableLiveData<PeopleILikedFeeds?>()
    private val _loading = MutableLiveData<Boolean?>()
    /**
     * Set to true by showLoadingState when a first-page request starts, and back to false when it
     * finishes, whether it succeeded or failed.
     */
    private val _loaded = MutableLiveData<Boolean?>()
    private val _empty = MutableLiveData<Boolean?>()
    private val _refreshEvent = SingleLiveEvent<Any?>()
    private val _refreshing = MutableLiveData<Boolean>()
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Cursor for the next page. load resets it to null, and a page with no users leaves it
     * unchanged, so loadMoreFeeds stops once it is null or empty.
     */
    private var nextCursor: String? = null

    val feeds: LiveData<PeopleILikedFeeds?>
        get() = _feeds

    val loading: LiveData<Boolean?>
        get() = _loading

    val refreshing: LiveData<Boolean>
        get() = _refreshing

    val refreshEvent: LiveData<Any?>
        get() = _refreshEvent

    val empty: LiveData<Boolean?>
        get() = _empty

    val loaded: LiveData<Boolean?>
        get() = _loaded

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private val currentUser: User?
        get() = UserDataManager.getCachedUser()

    /**
     * Only loadMoreFeeds writes _loading, so this guard prevents overlapping next-page requests
     * but never blocks load.
     */
    private val isLoading: Boolean
        get() = _loading.value == true

    /**
     * Runs only when a cached user exists and either forceRefresh is set or no feeds have been
     * posted yet. For example, a second load() call after a successful first one does nothing.
     */
    fun load(forceRefresh: Boolean = false) {
        val user = currentUser
        if (user != null && (forceRefresh || _feeds.value == null)) {
            TrackingUtil.trackLoadData("people_i_liked")
            // Clearing the cursor makes the request fetch the first page, whatever paging came
            // before.
            nextCursor = null
            disposables.add(AppRepository.getInstance().getPeopleILiked(user.id, nextCursor)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { showLoadingState(forceRefresh) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { _, _ ->
                        _loaded.value = false
                        _refreshing.value = false
                    }
                    .subscribe(
                            { data -> onLoadSuccess(forceRefresh, data) }
                    ) { error -> Timber.d(error) })
        }
    }

    fun loadMoreFeeds() {
        val user = currentUser
        // Returns early when there is no user, no cursor or a page request already running, so
        // calls from scrolling cannot queue duplicate pages.
        if (user == null || nextCursor.isNullOrEmpty() || isLoading) {
            return
        }
        TrackingUtil.trackLoadData("people_i_liked")
        // The map step appends the page to the session list before the result reaches the main
        // thread, so onLoadMoreSuccess only has to re-emit that list.
        disposables.add(AppRepository.getInstance().getPeopleILiked(user.id, nextCursor)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { _loading.value = true }
                .map { data -> addFeedUsersToSessionManager(data) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> _loading.value = false }
                .subscribe(
                        { data -> onLoadMoreSuccess(data) }
                ) { error -> Timber.d(error) })
    }

    override fun onCleared() {
        // Empties the shared list this model filled, so a later instance starts with no stale
        // entries.
        TwineSessionManager.getInstance().clearPeopleILiked()
        disposables.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun addFeedUsersToSessionManager(data: FeedUserResponse): FeedUserResponse {
        // Store feed users in memory
        if (data.users.isNotEmpty()) {
            TwineSessionManager.getInstance().addPeopleILiked(data.users)
        }
        return data
    }

    /**
     * isRefresh in the posted feeds follows the same forceRefresh flag, letting observers tell a
     * pull-to-refresh from a first load.
     */
    private fun showLoadingState(forceRefresh: Boolean) {
        _empty.value = false
        _loaded.value = true
        _refreshing.value = forceRefresh
    }

    private fun onLoadSuccess(forceRefresh: Boolean, data: FeedUserResponse) {
        if (data.users.isNotEmpty()) {
            // An empty first page leaves nextCursor at null, which turns off loadMoreFeeds.
            nextCursor = data.pagination.nextCursor

            // store in session manager
            TwineSessionManager.getInstance().setPeopleILiked(data.users)
        } else {
            // reset store users
            TwineSessionManager.getInstance().setPeopleILiked(ArrayList())
        }

        // update livedata
        _feeds.value = PeopleILikedFeeds(TwineSessionManager.getInstance().peopleILiked, forceRefresh)
        _empty.value = TwineSessionManager.getInstance().peopleILiked.isNullOrEmpty()
    }

    /**
     * A page with no users posts nothing and keeps the old cursor.
     */
    private fun onLoadMoreSuccess(data: FeedUserResponse) {
        if (data.users.isNotEmpty()) {
            nextCursor = data.pagination.nextCursor

            // update livedata
            _feeds.value = PeopleILikedFeeds(TwineSessionManager.getInstance().peopleILiked, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PowerAccountUpdatedEvent) {
        val currentUser = currentUser
        // Runs only while the power account is active. It fires refreshEvent with a null payload
        // and re-emits the current list.
        if (currentUser != null && !currentUser.isPowerAccountExpired) {
            _refreshEvent.value = null

            // update liveData
            _feeds.value = PeopleILikedFeeds(TwineSessionManager.getInstance().peopleILiked, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PeopleILikedStatusChangedEvent) {
        // update livedata
        _feeds.value = PeopleILikedFeeds(TwineSessionManager.getInstance().peopleILiked, false)
    }

    /**
     * Re-emits only when removePeopleILiked reports that a user was removed, so an unknown
     * feedUserId leaves feeds unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveFeedUserEvent) {
        // update livedata
        if (TwineSessionManager.getInstance().removePeopleILiked(event.feedUserId)) {
            _feeds.value = PeopleILikedFeeds(TwineSessionManager.getInstance().peopleILiked, false)
        }
    }

    /**
     * isRefresh is true only for results of load(forceRefresh = true). Every other emission passes
     * false.
     */
    data class PeopleILikedFeeds(val data: List<FeedUser?>, val isRefresh: Boolean)
}
