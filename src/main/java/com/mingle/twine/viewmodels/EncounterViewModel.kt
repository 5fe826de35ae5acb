/*
 * Holds the encounter screen's state as LiveData flags and one-shot result events, seeded from the
 * cached user when the view model is built. Encounter loads and settings updates go through
 * AppRepository as Rx streams, while the feed-search flag is updated through userRepository and
 * through an EventBus subscription. The shared _loading flag is set when a request subscribes and
 * cleared when it ends. While it is true, the three guarded actions return without doing anything,
 * so only one of them runs at a time. Subscriptions are collected so onCleared can cancel them and
 * unregister from EventBus.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.AppSharedPrefs
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged
import com.mingle.twine.models.response.EncounterResponse
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Has two constructors, and only the two-argument one assigns userRepository, which loadUser
 * needs. Building it with the application alone leaves that lateinit field unset, and loadUser
 * would then throw on access.
 */
class EncounterViewModel : AndroidViewModel {
    private val _feedSearchVisible = MutableLiveData(false)
    private val _introShown = MutableLiveData(false)
    private val _loading = MutableLiveData(false)
    private val _refreshLoading = MutableLiveData(false)
    private val _sendingLoading = MutableLiveData(false)
    private val _channelSetupEvent = SingleLiveEvent<Boolean>()
    private val _settingsUpdated = SingleLiveEvent<Pair<Boolean, Boolean>>()

    private val _secondaryResultEvent = SingleLiveEvent<Pair<EncounterResponse?, Throwable?>>()

    private val _primaryResultEvent = SingleLiveEvent<Pair<EncounterResponse?, Throwable?>>()

    private val _errorEvent = SingleLiveEvent<Throwable>()
    private val disposables = CompositeDisposable()
    private lateinit var userRepository: UserRepository

    /**
     * With no cached user, feed search visibility and intro state keep their false defaults. The
     * isRegistered check stops a second register call from throwing, since EventBus rejects
     * duplicate registration of the same subscriber.
     */
    constructor(app: Application) : super(app) {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser != null) {
            _feedSearchVisible.value = !cachedUser.isFeedSearchHidden
            _introShown.value = AppSharedPrefs.getInstance()
                .isEncounterInteracted(getApplication<Application>(), cachedUser.id)
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    constructor(
        application: Application,
        userRepository: UserRepository
    ) : this(application) {
        // Runs after the primary constructor has already seeded state and registered with
        // EventBus.
        this.userRepository = userRepository
    }

    /**
     * Each public getter hands out the private field. Where the return type is LiveData, callers
     * can observe it but cannot post to it.
     */
    fun getFeedSearchVisible(): LiveData<Boolean> {
        return _feedSearchVisible
    }

    fun getIntroShown(): LiveData<Boolean> {
        return _introShown
    }

    fun getLoading(): LiveData<Boolean> {
        return _loading
    }

    fun getRefreshLoading(): LiveData<Boolean> {
        return _refreshLoading
    }

    fun getSendingLoading(): LiveData<Boolean> {
        return _sendingLoading
    }

    fun getChannelSetupEvent(): SingleLiveEvent<Boolean> {
        return _channelSetupEvent
    }

    fun getSettingsUpdated(): SingleLiveEvent<Pair<Boolean, Boolean>> {
        return _settingsUpdated
    }

    fun getSecondaryResultEvent(): SingleLiveEvent<Pair<EncounterResponse?, Throwable?>> {
        return _secondaryResultEvent
    }

    fun getPrimaryResultEvent(): SingleLiveEvent<Pair<EncounterResponse?, Throwable?>> {
        return _primaryResultEvent
    }

    fun getErrorEvent(): SingleLiveEvent<Throwable> {
        return _errorEvent
    }

    fun updateEncounterSettings(
        zodiacEncounter: Boolean,
        personalityEncounter: Boolean
    ) {
        // A null _loading value also fails this check, but every flag starts at false.
        if (_loading.value == false) {
            val user = UserDataManager.getCachedUser()

            // intro mark as shown
            if (user != null && !AppSharedPrefs.getInstance()
                    .isEncounterInteracted(getApplication<Application>(), user.id)
            ) {
                // Marks the intro as interacted only once per user id, whether or not the settings
                // request later succeeds.
                AppSharedPrefs.getInstance().setEncounterInteracted(getApplication<Application>(), user.id, true)
                _introShown.value = true
            }

            val currentUser = UserDataManager.getCachedUser()
            if (currentUser != null) {
                // The old values are captured before the in-memory user is changed, so the error
                // branch can restore them.
                val zodiacSetting = currentUser.isEncounterZodiacEnabled()
                val personalitySetting = currentUser.isEncounterPersonalityEnabled()

                // The cached user object is modified in place and then sent as the request body,
                // with the current device id attached.
                currentUser.deviceId = UserSharedPrefs.getInstance()
                    .getDeviceId(getApplication<Application>())
                currentUser.setEncounterZodiacEnabled(zodiacEncounter)
                currentUser.setEncounterPersonalityEnabled(personalityEncounter)

                addDisposable(
                    AppRepository.getInstance()
                        .updateEncounterSettings(currentUser.id, currentUser)
                        .doOnSubscribe { _loading.setValue(true) }
                        .doOnError { _loading.setValue(false) }
                        .doOnComplete { _loading.setValue(false) }
                        .subscribe(
                            { updatedUser: User ->
                                RoomDataBaseHelper.mergeUser(updatedUser)
                                // On success, the server's values are emitted rather than the
                                // requested ones, so observers see what was actually saved.
                                _settingsUpdated.setValue(
                                    Pair(
                                        updatedUser.isEncounterZodiacEnabled(),
                                        updatedUser.isEncounterPersonalityEnabled()
                                    )
                                )
                            }
                        ) { throwable: Throwable? ->
                            Timber.d(throwable)

                            // revert changes
                            currentUser.setEncounterZodiacEnabled(zodiacSetting)
                            // For example, if the stored pair is (true, false) and a request for
                            // (false, false) fails, the fields go back to (true, false) and that
                            // pair is emitted, so the UI switches return to their old state.
                            currentUser.setEncounterPersonalityEnabled(personalitySetting)
                            _settingsUpdated.setValue(Pair(zodiacSetting, personalitySetting))
                        }
                )
            }
        }
    }

    /**
     * Results arrive as a pair of response and error, and exactly one side is non-null. These
     * callbacks call setValue, which LiveData accepts only on the main thread, so the repository
     * stream must deliver there.
     */
    fun loadEncounters() {
        if (_loading.value == false) {
            val user = UserDataManager.getCachedUser()
            if (user != null) {
                // A user without approved media gets no request when the channel setting is
                // missing or forces a primary media to like. Instead, a channel-setup event is
                // emitted.
                if (!user.hasApprovedMedia()) {
                    val channelSetting = user.channelSetting
                    if (channelSetting == null || channelSetting.isForcePrimaryMediaToLike) {
                        _channelSetupEvent.setValue(true)
                        return
                    }
                }
                addDisposable(
                    AppRepository.getInstance()
                        .getEncounters(user.id)
                        .doOnSubscribe { disposable: Disposable? ->
                            _loading.setValue(true)
                            // _sendingLoading is tied to this load, so the view can tell it apart
                            // from a refresh that also sets _loading.
                            _sendingLoading.setValue(true)
                        }
                        .doOnSuccess { encounterResponse: EncounterResponse? ->
                            _loading.setValue(false)
                            _sendingLoading.setValue(false)
                        }
                        .doOnError { throwable: Throwable? ->
                            _loading.setValue(false)
                            _sendingLoading.setValue(false)
                        }
                        .subscribe(
                            { encounterResponse: EncounterResponse? ->
                                _primaryResultEvent.setValue(
                                    Pair(
                                        encounterResponse,
                                        null
                                    )
                                )
                            }
                        ) { throwable: Throwable? ->
                            _primaryResultEvent.setValue(Pair(null, throwable))
                        }
                )
            }
        }
    }

    /**
     * Uses the same media gate and _loading guard as loadEncounters. It differs only in the
     * repository call, in raising _refreshLoading, and in posting to the secondary event.
     */
    fun loadRefreshedEncounters() {
        if (_loading.value == false) {
            val user = UserDataManager.getCachedUser()
            if (user != null) {
                if (!user.hasApprovedMedia()) {
                    val channelSetting = user.channelSetting
                    if (channelSetting == null || channelSetting.isForcePrimaryMediaToLike) {
                        _channelSetupEvent.setValue(true)
                        return
                    }
                }
                addDisposable(
                    AppRepository.getInstance()
                        .getRefreshedEncounters(user.id)
                        .doOnSubscribe { disposable: Disposable? ->
                            _loading.setValue(true)
                            // Both flags are cleared in doOnSuccess and in doOnError. If the
                            // request is cancelled before it finishes, neither callback runs and
                            // the flags stay true.
                            _refreshLoading.setValue(true)
                        }
                        .doOnSuccess { encounterResponse: EncounterResponse? ->
                            _loading.setValue(false)
                            _refreshLoading.setValue(false)
                        }
                        .doOnError { throwable: Throwable? ->
                            _loading.setValue(false)
                            _refreshLoading.setValue(false)
                        }
                        .subscribe(
                            { encounterResponse: EncounterResponse? ->
                                _secondaryResultEvent.setValue(
                                    Pair(
                                        encounterResponse,
                                        null
                                    )
                                )
                            }
                        ) { throwable: Throwable? ->
                            _secondaryResultEvent.setValue(
                                Pair(
                                    null,
                                    throwable
                                )
                            )
                        }
                )
            }
        }
    }

    /**
     * Clearing cancels any request still in flight, so no callback writes to LiveData after the
     * view model is gone. The unregister call balances the registration done in the constructor.
     */
    override fun onCleared() {
        disposables.clear()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so setting the value directly is allowed. The flag is the
     * inverse of the hidden state carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FeedSearchHiddenChanged) {
        _feedSearchVisible.value = !event.isFeedSearchHidden
    }

    /**
     * Sends a request setting feed search hidden to false for the cached user, and skips it if
     * there is no cached user. The _loading guard is not checked here. A successful result is
     * ignored, and only failures are passed to observers through _errorEvent.
     */
    fun loadUser() {
        val user = UserDataManager.getCachedUser()
        if (user != null) {
            addDisposable(
                userRepository.updateFeedSearchHidden(
                    user.id,
                    false
                )
                    .doOnSubscribe { _loading.setValue(true) }
                    .doFinally { _loading.setValue(false) }
                    .subscribe(
                        {},
                        { throwable: Throwable? ->
                            _errorEvent.setValue(throwable)
                        }
                    )
            )
        }
    }

    /**
     * Every subscription passes through here so that onCleared can cancel them all together.
     */
    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
