/*
 * Shows the cached user's blocked users one page at a time. loadUsers takes up to 20
 * not-yet-requested ids from the cached user's blocked id list and hands them to
 * LoadUserProfileJob. The results come back as a LoadFeedUsersDoneEvent on EventBus, are read from
 * Room by id and are merged into users. Unblocking calls the repository and the inbox service, and
 * a successful UnblockUserEvent removes that user from both users and loadedIds. The model
 * registers with EventBus in its constructor and unregisters in onCleared.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.TwineApplication
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.eventbus.LoadFeedUsersDoneEvent
import com.mingle.twine.models.eventbus.UnblockUserEvent
import com.mingle.twine.net.jobs.LoadUserProfileJob
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.scheduler.SchedulerUtils
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InboxBlockedUsersViewModel : AndroidViewModel {
    private val users = MutableLiveData<ArrayList<FeedUser>>()
    private val loadingState = MutableLiveData<Boolean>()
    private val empty = MutableLiveData<Boolean>()
    private val error = SingleLiveEvent<Throwable?>()
    private val pageSize = 20
    /**
     * Ids already sent to a job, in request order; its size is the offset of the next page into
     * the blocked id array.
     */
    private var loadedIds: MutableList<Int> = ArrayList()
    private val disposables = CompositeDisposable()

    /**
     * Only the two-argument constructor sets this, so unblockUser throws
     * UninitializedPropertyAccessException on an instance built with the one-argument constructor.
     */
    private lateinit var userRepository: UserRepository
    private var loading = false

    constructor(application: Application) : super(application) {
        // EventBus refuses to register the same subscriber twice, so the check keeps construction
        // from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    constructor(application: Application, userRepository: UserRepository) : this(application) {
        this.userRepository = userRepository
    }

    // Takes the next page of blocked ids that have not been loaded yet.
    private fun nextBatch(): List<Int> {
        // Example: with 45 blocked ids and 40 already loaded, indexes 40 to 59 are tried, only 40
        // to 44 exist, so 5 ids are returned and loadedIds grows to 45.
        val currentIndex = loadedIds.size
        val listIds = ArrayList<Int>()
        for (i in 0 until pageSize) {
            val index = currentIndex + i
            // The cached user's array is read again on each check, so the page follows array
            // positions as they stand now.
            if (index in 0 until currentBlockedIds().size) {
                loadedIds.add(currentBlockedIds()[index])
                listIds.add(currentBlockedIds()[index])
            }
        }
        return listIds
    }

    private fun applyLoadedUsers(list: List<FeedUser>?) {
        loadingState.postValue(false)
        loading = false
        // The first result replaces the unset list; later results go through mergeUsers.
        if (users.value == null) {
            users.postValue(list?.let { ArrayList(it) } ?: arrayListOf())
        } else {
            mergeUsers(list)
        }
        // empty is posted only when users already holds a list.
        users.value?.let {
            empty.postValue(it.isEmpty())
        }
    }

    private fun printError(e: Throwable) {
        e.printStackTrace()
    }

    private fun mergeUsers(list: List<FeedUser>?) {
        list ?: return
        users.value?.let {
            for (item in list) {
                // Duplicates are found with FeedUser.equals. The list is changed in place and
                // posted again so that observers see the change.
                if (!it.contains(item)) {
                    it.add(item)
                }
            }
            users.postValue(it)
        }
    }

    private fun currentBlockedIds(): IntArray {
        // Without a cached user or its ids this yields an empty array, which sends loadUsers to
        // its empty branch.
        return UserDataManager.getCachedUser()?.blockedUserIds ?: intArrayOf()
    }

    fun loadIfEmpty() {
        // After any list has been set, even an empty one, this does nothing.
        if (users.value != null) {
            return
        }
        loadUsers()
    }

    fun loadUsers(forceRefresh: Boolean = false) {
        if (forceRefresh) {
            // Clearing the offset and posting an empty list makes the next page start again at the
            // first blocked id.
            loadedIds.clear()
            users.postValue(arrayListOf())
        }

        if (currentBlockedIds().isNotEmpty()) {
            loadingState.postValue(true)
            loading = true
            val listIds = nextBatch()
            // Ids go out as strings, and LoadFeedUsersDoneEvent turns them back into Int.
            LoadUserProfileJob.enqueueWork(
                    listIds.map { it.toString() }, null, false, false, true)
        } else {
            // With no blocked ids, no job runs: loading stops and the screen is marked empty.
            loadingState.postValue(false)
            empty.postValue(true)
        }
    }

    fun retryIfFailed() {
        // A null state, meaning no load has started yet, does not trigger a reload.
        if (loadingState.value != null && loadingState.value == false) {
            loadUsers()
        }
    }

    fun unblockUser(feedUser: FeedUser) {
        disposables.add(userRepository.unblockUser(feedUser.id).doOnSubscribe {
            loadingState.postValue(true)
        }.doFinally {
            loadingState.postValue(false)
        }.subscribe({
            // On success a null is posted to error, so observers get a null Throwable for a
            // completed unblock.
            error.postValue(null)
        }, {
            postError(it)
        }))

        // This runs right away, whatever the repository result, and is skipped if the inbox
        // service is null.
        getApplication<TwineApplication>().inboxServiceOrConnect?.unblockUser(feedUser.id, feedUser.inboxUserId)
    }

    private fun postError(e: Throwable) {
        error.postValue(e)
    }

    override fun onCleared() {
        // Disposing cancels pending Room reads and unblock calls, and unregistering stops later
        // events from reaching a cleared model.
        disposables.dispose()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun getUsers(): LiveData<ArrayList<FeedUser>> {
        return users
    }

    fun getEmpty(): LiveData<Boolean> {
        return empty
    }

    fun getLoadingState(): LiveData<Boolean> {
        return loadingState
    }

    fun getError(): LiveData<Throwable?> {
        return error
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UnblockUserEvent) {
        // The status is compared ignoring case. Only the first user and the first id matching
        // feedUserId are removed, which keeps the loadedIds offset in step with the shown list.
        if ("unblock_user_success".equals(event.status, true)) {
            users.value?.let {
                for (i in 0 until it.size) {
                    if (i in 0 until it.size) {
                        if (it[i].id == event.feedUserId) {
                            it.removeAt(i)
                            users.postValue(it)
                            break
                        }
                    }
                }
            }
            for (i in 0 until loadedIds.size) {
                if (i in 0 until loadedIds.size) {
                    if (loadedIds[i] == event.feedUserId) {
                        loadedIds.removeAt(i)
                        break
                    }
                }
            }
            users.value?.let {
                empty.postValue(it.isEmpty())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoadFeedUsersDoneEvent) {
        // Events from loads without the blocked-user flag are ignored.
        if (!event.isBlockUserLoad) {
            return
        }
        // applySchedulers sets the threads for the Room read. A failure is only printed and leaves
        // users unchanged.
        disposables.add(RoomDataBaseHelper.getFeedUsersByIds(event.listIds
                .map { it.toInt() })
                .compose(SchedulerUtils.applySchedulers())
                .subscribe({
                    applyLoadedUsers(it)
                }, {
                    printError(it)
                }))
    }
}
