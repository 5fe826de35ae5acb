package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.models.Notification
import com.mingle.twine.models.eventbus.ReloadNotifications
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.scheduler.SchedulerUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

/**
 * Keeps the stored notification list for the screen, tracks which entries are unread, and reloads
 * whenever a ReloadNotifications event is posted.
 */
class NotificationsViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val _notifications: MutableLiveData<List<Notification>> = MutableLiveData()
    val hasUnread: MutableLiveData<Boolean> = MutableLiveData()
    val readNotification: SingleLiveEvent<Notification> = SingleLiveEvent()
    private val _loading: MutableLiveData<Boolean> = MutableLiveData()
    private val _empty: MutableLiveData<Boolean> = MutableLiveData()
    private val disposables: CompositeDisposable = CompositeDisposable()

    val notifications: LiveData<List<Notification>>
        get() = _notifications

    val loading: LiveData<Boolean>
        get() = _loading

    val empty: LiveData<Boolean>
        get() = _empty

    /**
     * The registration check matters because EventBus throws if the same subscriber is registered
     * twice.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * doOnSubscribe runs on the subscribing thread, so _loading is set there. The stored
     * notifications are read on the background scheduler and handed back on the main thread,
     * where the later setValue calls run.
     */
    private fun loadNotifications() {
        disposables.add(
                Single.fromCallable { loadStoredNotifications() }
                .subscribeOn(SchedulerUtils.backgroundScheduler())
                .observeOn(SchedulerUtils.mainThread())
                .doOnSubscribe { _loading.value = true }
                .doOnEvent { _, _ -> _loading.value = false }
                .subscribe(
                        { onNotificationsLoaded(it) },
                        { error -> error.printStackTrace() }
                )
        )
    }

    private fun loadStoredNotifications(): List<Notification> {
        // fetch notifications from local storage
        return RoomDataBaseHelper.getAllNotifications()
    }

    /**
     * A null or empty result is stored as an empty list rather than null, so loadIfNeeded treats
     * it as loaded and will not query again.
     */
    private fun onNotificationsLoaded(data: List<Notification>?) {
        if (data == null || data.isEmpty()) {
            _notifications.value = emptyList()
        } else {
            // Filtering only happens when a sale event is active or the channel feature is off.
            // Inside the loop, entries are dropped only when the channel feature is off, so during
            // a sale with channels on the list is copied unchanged.
            if (TwineSessionManager.getInstance().isSaleEventActive || !TwineSessionManager.getInstance().isChannelFeatureActive) {
                val filteredData: MutableList<Notification> = ArrayList()
                for (notification in data) {
                    // filter out 'Who Viewed Me' notifications, if channel feature is not active
                    if (!TwineSessionManager.getInstance().isChannelFeatureActive &&
                            "who_viewed_me".equals(notification.data?.type, true)) {
                        continue
                    }
                    filteredData.add(notification)
                }
                _notifications.value = filteredData
            } else {
                _notifications.value = data
            }
        }

        // hasUnread is true when at least one notification is still unread. For
        // example, three items with one unread give true, and an empty list gives false.
        hasUnread.value = _notifications.value?.any { !it.isRead } ?: false
        _empty.value = _notifications.value.isNullOrEmpty()
    }

    fun loadIfNeeded() {
        // A non-null value, even an empty list, means a load already finished. Loads still in
        // flight are not detected here, so two quick calls can both query.
        if (_notifications.value != null) {
            return
        }

        loadNotifications()
    }

    /**
     * Unlike loadNotifications, this path observes on the main thread, so the LiveData writes
     * happen on the UI thread. The refresh result also drops who_viewed_me entries when the
     * channel feature is off.
     */
    fun refresh() {
        disposables.add(
                RoomDataBaseHelper.getStoredNotificationsSingle()
                .subscribeOn(Schedulers.io())
                .map { loadStoredNotificationsOnRefresh(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _loading.value = true }
                .doOnEvent { _, _ -> _loading.value = false }
                .subscribe(
                        { onRefreshSuccess(it) },
                        { error -> error.printStackTrace() }
                )
        )
    }

    /**
     * The Boolean emitted by the refresh Single is ignored. The list is read again from storage
     * after that Single completes.
     */
    private fun loadStoredNotificationsOnRefresh(refreshed: Boolean): List<Notification> {
        // fetch notifications from local storage
        return RoomDataBaseHelper.getAllNotifications()
    }

    private fun onRefreshSuccess(data: List<Notification>?) {
        if (data == null || data.isEmpty()) {
            _notifications.value = emptyList()
        } else {
            _notifications.value = if (TwineSessionManager.getInstance().isChannelFeatureActive) data
                    else data.filterNot { "who_viewed_me".equals(it.data?.type, true) }
        }

        hasUnread.value = _notifications.value?.any { !it.isRead } ?: false
        _empty.value = _notifications.value.isNullOrEmpty()
    }

    /**
     * Disposing first stops any in-flight callbacks from writing to LiveData after the ViewModel
     * is gone.
     */
    override fun onCleared() {
        disposables.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun markAsRead(notification: Notification) {
        // Already-read items skip the database write and produce no readNotification event.
        if (notification.isRead) {
            return
        }
        disposables.add(
                Completable.fromAction { RoomDataBaseHelper.markNotificationRead(notification.id) }
                .subscribeOn(SchedulerUtils.backgroundScheduler())
                .observeOn(SchedulerUtils.mainThread())
                .subscribe(
                        { onMarkedAsRead(notification) },
                        { error -> error.printStackTrace() }
                )
        )
    }

    private fun onMarkedAsRead(notification: Notification) {
        // The Notification object is changed in place, so the same instance held in _notifications
        // reflects the new state before hasUnread is recomputed.
        notification.isRead = true
        readNotification.value = notification
        hasUnread.value = _notifications.value?.any { !it.isRead } ?: false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadNotifications) {
        // reload notification list from db
        loadNotifications()
    }
}
