/*
 * Acts as the process-wide entry point: it starts logging, networking, emoji fonts, video cache,
 * Firebase, Branch and an ANR watchdog at startup, and binds to the inbox service in the
 * background. Once the service connects, the cached user is logged into it, and afterwards the
 * service asks back through the InboxServiceCallback methods for user profiles, which are fetched
 * through AppRepository and handed back. Realtime Pusher events are forwarded into the bound
 * service, and match events queued by queueMatchEvent wait until a new conversation with that
 * partner is created. ensureServiceConnection must run before startInboxService, because binding
 * only happens while the shared connection object exists. resetData tears all of this down and
 * binds a fresh service.
 */
package com.mingle.twine

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.DutchCupid.R
import com.mingle.global.model.eventbus.ActionTokenInvalidEvent
import com.mingle.global.model.eventbus.OutOfMemoryEvent
import com.mingle.global.model.eventbus.PlayIntegrityTokenFailureEvent
import com.mingle.global.model.eventbus.UnderMaintenanceEvent
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.global.room.GlobalDataBaseHelper
import com.mingle.global.utils.Log
import com.mingle.global.utils.ToastUtil
import com.mingle.inbox.interfaces.InboxServiceCallback
import com.mingle.inbox.model.InboxUser
import com.mingle.inbox.model.eventbus.InboxLocalConversationsLoaded
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent
import com.mingle.inbox.services.InboxService
import com.mingle.ndk.Native
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.ProcessPhoenix
import com.mingle.twine.activities.mymedia.AbstractCameraActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.fcm.NotificationHelper
import com.mingle.twine.fragments.dialog.RequireUserInfoDialog
import com.mingle.twine.injection.component.AppComponent
import com.mingle.twine.injection.component.DaggerAppComponent
import com.mingle.twine.injection.module.AppModule
import com.mingle.twine.models.Notification
import com.mingle.twine.models.User
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserVideo
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent
import com.mingle.twine.models.eventbus.NewMatchEvent
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.models.requests.GetInboxUsersProfile
import com.mingle.twine.models.response.charm.CharmUnViewedCount
import com.mingle.twine.net.RetrofitHelper
import com.mingle.twine.net.credentials.TwineCredentials
import com.mingle.twine.net.jobs.MediaUploadJob
import com.mingle.twine.net.pusher.PusherEventListener
import com.mingle.twine.net.pusher.PusherManagement
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.utils.LanguageUtil
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.ToroExoPlayerCacheHelper
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineFileUtil
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.WebUtil
import com.mingle.twine.utils.rx.BaseSingleObserver
import com.mingle.twine.utils.scheduler.SchedulerUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.branch.referral.Branch
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Implements InboxServiceCallback so the bound inbox service can ask this object to fetch user
 * profiles for its conversations.
 */
class TwineApplication : MultiDexApplication(), InboxServiceCallback {

    /**
     * Created in initRetrofit during onCreate; it is null before that and is never replaced
     * afterwards.
     */
    private var retrofitHelper: RetrofitHelper? = null
    /**
     * Set only in onServiceConnected and cleared on disconnect or in resetData; every call on it
     * is null-safe, so calls made while unbound do nothing.
     */
    private var inboxService: InboxService? = null
    /**
     * Becomes true once bindService has been issued and false after unbinding, so
     * stopInboxServiceAsync and resetData unbind only when a bind was made.
     */
    private var serviceBound = false
    @JvmField
    var dataLoaded = false
    /**
     * Stays null until initPusher runs; onTerminate and resetData tear down whatever instance it
     * holds.
     */
    private var pusherManagement: PusherManagement? = null
    @JvmField
    var requireUserInfoDialog: RequireUserInfoDialog? = null

    /**
     * Held weakly so the application object does not keep a finished activity reachable;
     * currentActivity returns null once the activity is collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Built lazily by appComponent on first access and reused after that.
     */
    private var cachedAppComponent: AppComponent? = null
    /**
     * Driven by the process lifecycle observer: true after ON_START and false after ON_STOP, so it
     * reflects the whole app, not one activity.
     */
    var isInForeground = false
        private set
    /**
     * FIFO queue of match notifications filled by queueMatchEvent and drained one entry per new
     * conversation by the InboxMessageCreatedEvent handler.
     */
    private val pendingMatchEvents: Queue<NewMatchedNotificationEvent> = LinkedList()
    /**
     * Receives true once local conversations are loaded; SingleLiveEvent hands that value to
     * observers one time rather than replaying it.
     */
    private val localConversationsLoaded = SingleLiveEvent<Boolean>()
    /**
     * Receives the service on connect and null on disconnect through postValue, so if several
     * values are posted before the main thread runs, observers see only the last one.
     */
    private val inboxServiceState = MutableLiveData<InboxService?>()

    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    override fun onCreate() {
        // In the restart helper process the method returns before super.onCreate, so none of the
        // app setup below runs there.
        if (ProcessPhoenix.isPhoenixProcess(this)) return
        super.onCreate()
        // Assigned first so code reached during the rest of startup can already use getApp().
        instance = this
        Native.loadLibrary(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Registered before any activity starts so the first ON_START is not missed by
        // isInForeground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        Log.getInstance().setLogLevel(7)
        // Notification channels exist only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationHelper = NotificationHelper(applicationContext)
            notificationHelper.createNotificationChannel()
        }
        WebUtil.applyWebViewDataSuffix(this)
        // Must come first among the network steps: it gives AppRepository its APIs, which the
        // inbox user fetches and later user updates rely on.
        initRetrofit()
        // Creates the shared connection object, which startInboxService needs before it will bind.
        ensureServiceConnection()
        startInboxService()
        installSecurityProvider()
        // The guard avoids registering twice, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initBranch()
        initEmojiDownloadableFont()
        initVideoCache()
        FirebaseApp.initializeApp(this)
        initOptionalServices()
        startAnrWatchdog()
        initOptionalTools()
        // Installed last, so undeliverable Rx errors raised earlier in startup still use RxJava's
        // default handling.
        installRxErrorHandler()
    }

    override fun attachBaseContext(base: Context) {
        // When the language wrapper throws, the error is only logged and the unwrapped base
        // context is attached.
        val localized = try {
            // Applied when the base context is attached, so resources resolved through this
            // Application already use the chosen language.
            LanguageUtil.applyLocale(base)
        } catch (ignore: Throwable) {
            Log.debugThrowable(ignore)
            base
        }
        super.attachBaseContext(localized)
    }

    /**
     * Android calls onTerminate only in emulated processes, so this cleanup does not run when a
     * device kills the app.
     */
    override fun onTerminate() {
        // Pusher is torn down in steps: listeners are unbound, channels unsubscribed, then the
        // socket is disconnected and the instance released.
        pusherManagement?.unbindAll()
        pusherManagement?.unsubscribeChannels()
        pusherManagement?.disconnect()
        pusherManagement?.release()
        // Unbinding is queued on an IO thread, so it can finish after super.onTerminate has
        // returned.
        stopInboxServiceAsync()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onTerminate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InboxMessageCreatedEvent) {
        val maybePendings = pendingMatchEvents
        // Only the first message of a new conversation can complete a queued match, and with an
        // empty queue there is nothing to match.
        if (!event.isNewConversation || maybePendings.isEmpty()) {
            return
        }
        // Returns and leaves the queue untouched when the service is unbound or it cannot resolve
        // the conversation or its partner.
        val inboxUser = inboxService?.getConversation(event.conversationId)?.let { inboxService?.getPartnerInboxUser(it) } ?: return
        // Store the first queued match event that belongs to this conversation partner
        val pendingIterator = maybePendings.iterator()
        while (pendingIterator.hasNext()) {
            val innerEvent = pendingIterator.next()
            // An event is skipped only when all four ids differ; for example, a queued event with
            // matchedUserId 42 matches a partner whose id is 42, even if its inbox ids differ.
            if (innerEvent.userId != inboxUser.id && innerEvent.matchedUserId != inboxUser.id && innerEvent.inboxUserId != inboxUser.inboxUserId && innerEvent.matchedInboxUserId != inboxUser.inboxUserId) {
                continue
            }
            // The entry is removed before the async insert, so a later message cannot claim the
            // same match event again.
            pendingIterator.remove()
            // One timestamp serves as both group id and time, so the stored notification forms its
            // own group.
            val cbTs = System.currentTimeMillis()
            val pushEntity = Notification().apply {
                groupId = cbTs
                time = cbTs
                message = innerEvent.message
            }
            val matchedInfo = Notification.MatchedInfo(
                innerEvent.userId,
                innerEvent.matchedUserId,
                innerEvent.inboxUserId,
                innerEvent.matchedInboxUserId,
                innerEvent.avatarUrl
            )
            pushEntity.data = matchedInfo
            // Only after the notification row is stored does the handler bump the unread count,
            // attach the new row id to the event and post it, then post a NewMatchEvent for the
            // same pair; on failure the error is only logged and the event is already gone from
            // the queue.
            RoomDataBaseHelper.insertNotification(pushEntity)
                .compose(SchedulerUtils.applySchedulers())
                .`as`(
                    AutoDispose.autoDisposable(
                        androidLifecycleScopeProvider
                    )
                )
                .subscribe({ notificationId: Long ->
                    TwineSessionManager.getInstance().incrementUnreadCount(this)
                    innerEvent.setNotificationId(notificationId)
                    EventBus.getDefault().post(innerEvent)
                    val newMatchEvent = NewMatchEvent(matchedInfo.fromUserId, matchedInfo.toUserId)
                    EventBus.getDefault().post(newMatchEvent)
                }) { obj: Throwable ->
                    Timber.d(
                        obj
                    )
                }
            // At most one queued match event is handled per message.
            break
        }
    }

    private fun initOptionalServices() {
    }

    private fun initOptionalTools() {
    }

    /**
     * EmojiCompat is set up on an IO thread with a downloadable font fetched through the Play
     * services font provider, checked against the certificate array resource.
     */
    private fun initEmojiDownloadableFont() {
        val application = this
        Completable.fromAction(
            Action {
                val config: EmojiCompat.Config
                val fontRequest = FontRequest(
                    "com.google.android.gms.fonts",
                    "com.google.android.gms",
                    "Noto Color Emoji Compat",
                    R.array.com_google_android_gms_fonts_certs
                )
                // setReplaceAll(true) makes EmojiCompat render every emoji with this font, not
                // only those the system font lacks; the callbacks only log success or failure.
                config = FontRequestEmojiCompatConfig(application.applicationContext, fontRequest).setReplaceAll(true)
                    .registerInitCallback(
                        object : EmojiCompat.InitCallback() {
                            override fun onFailed(throwable: Throwable?) {
                                Log.info("initEmojiDownloadableFont", "onFailed: $throwable")
                            }

                            override fun onInitialized() {
                                Log.info("initEmojiDownloadableFont", "onInitialized")
                            }
                        },
                    )

                EmojiCompat.init(config)
            },
        )
            .subscribeOn(Schedulers.io())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe(
                Action { },
            ) { t: Throwable ->
                Timber.d(t)
            }
    }

    private fun initVideoCache() {
        ToroExoPlayerCacheHelper.initCache()
    }

    /**
     * Updates the device security provider through Play services on an IO thread, away from the
     * startup path.
     */
    private fun installSecurityProvider() {
        val application = this
        Completable.fromAction(
            Action {
                try {
                    ProviderInstaller.installIfNeeded(application.applicationContext)
                } catch (googlePlayServicesRepairableException: GooglePlayServicesRepairableException) {
                    // A repairable Play services problem is surfaced to the user as a system
                    // notification; any other failure is only logged.
                    GoogleApiAvailability.getInstance().showErrorNotification(
                        application,
                        googlePlayServicesRepairableException.connectionStatusCode,
                    )
                } catch (t: Throwable) {
                    Timber.d(t)
                }
            },
        )
            .subscribeOn(Schedulers.io())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe()
    }

    private fun initRetrofit() {
        // The client type sent to the server is chosen from the isTablet boolean resource, so it
        // follows the device's resource qualifiers.
        val screenSize =
            if (resources.getBoolean(R.bool.isTablet)) "AndroidTablet" else "AndroidPhone"
        val locale = LanguageUtil.getCurrentLanguageCode(applicationContext)
        retrofitHelper = RetrofitHelper().also {
            it.init(
                applicationContext,
                "dutchcupid",
                screenSize,
                getString(R.string.screen_size),
                locale,
                "000000000000".toLong(),
            )
            // Both repository APIs come from this same helper, so repository calls made before
            // initRetrofit has run have no API to use.
            AppRepository.getInstance().setApi(it.getApi())
            AppRepository.getInstance().setAlternateApi(it.getAlternateApi())
        }
    }

    /**
     * The connection lives in the companion object, so it is created once per process and reused
     * by later binds, including the rebind in resetData.
     */
    private fun ensureServiceConnection() {
        if (inboxServiceConnection == null) {
            inboxServiceConnection = object : ServiceConnection {
                override fun onServiceConnected(className: ComponentName, service: IBinder) {
                    // Binders of any other type are ignored, which leaves inboxService null.
                    if (service is InboxService.InboxBinder) {
                        inboxService = service.getService()
                        inboxService?.setCallback(this@TwineApplication)
                        // The service and its callback are set before the login below, so profile
                        // requests raised during login can already reach this object.
                        inboxServiceState.postValue(inboxService)

                        // The cached user is read on an IO thread; no cached user means no login,
                        // and an inboxUserId of 0 means the user has no inbox account, so only the
                        // unread count is reset.
                        Single.fromCallable { UserDataManager.getCachedUser() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(
                                AutoDispose.autoDisposable(
                                    androidLifecycleScopeProvider
                                )
                            )
                            .subscribe({ user: User? ->
                                if (user != null) {
                                    if (user.inboxUserId == 0) {
                                        TwineSessionManager.getInstance().resetUnreadCount(this@TwineApplication)
                                    } else {
                                        inboxService?.login(
                                            "dutchcupid",
                                            user.inboxUserId,
                                            user.mainDeviceId,
                                            user.mainAuthToken,
                                            LanguageUtil.getCurrentLanguageCode(this@TwineApplication),
                                            "000000000000".toLong(),
                                        )
                                    }
                                }
                            }) { throwable: Throwable? -> Timber.d(throwable) }
                    }
                }

                // Runs when the service's process dies; the stale reference is told about the
                // loss, dropped, and observers receive null.
                override fun onServiceDisconnected(className: ComponentName) {
                    if (inboxService != null) {
                        inboxService?.onDisconnected()
                        inboxService = null
                    }
                    inboxServiceState.postValue(null)
                }
            }
        }
    }

    /**
     * When unbound, this starts a new bind and frees memory, but binding completes asynchronously,
     * so this call still returns null; the connected service arrives later through
     * inboxServiceLiveData.
     */
    val inboxServiceOrConnect: InboxService?
        get() {
            if (inboxService == null) {
                ensureServiceConnection()
                startInboxService()
                TwineUtils.releaseMemory()
            }
            return inboxService
        }

    val inboxServiceLiveData: LiveData<InboxService?>
        get() = inboxServiceState

    val localConversationsLoadedLiveData: LiveData<Boolean>
        get() = localConversationsLoaded

    val pusherManagementInstance: PusherManagement?
        get() = pusherManagement

    val retrofitHelperInstance: RetrofitHelper?
        get() = retrofitHelper

    /**
     * Clears the tracked activity; the next resumed tracked activity sets it again.
     */
    fun clearCurrentActivity() {
        currentActivityRef?.clear()
        currentActivityRef = null
    }

    @Synchronized
    fun loadCurrentUser() {
        val application = this

        Single.fromCallable { UserDataManager.getCachedUser() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe({ object1: User? ->
                updateUserOnServer(application, object1)
            }) { throwable: Throwable? -> Timber.d(throwable) }
    }

    /**
     * The cached user's deviceId is overwritten with the stored device id before the whole user is
     * sent; a null user sends nothing.
     */
    private fun updateUserOnServer(application: TwineApplication, user: User?) {
        if (user != null) {
            user.deviceId = UserSharedPrefs.getInstance().getDeviceId(application.applicationContext)
            AppRepository.getInstance().updateUser(user.id, user)
                .toFlowable(BackpressureStrategy.LATEST)
                .`as`(
                    AutoDispose.autoDisposable(
                        androidLifecycleScopeProvider
                    )
                )
                .subscribe({ }) { throwable: Throwable? -> Timber.d(throwable) }
        }
    }

    /**
     * Built on the first read and returned from the cache on every later read.
     */
    val appComponent: AppComponent
        get() {
            if (cachedAppComponent == null) {
                cachedAppComponent = DaggerAppComponent.newBuilder()
                    .appModule(AppModule(this))
                    .build()
            }
            return cachedAppComponent!!
        }

    /**
     * Appends at the tail; the entry waits until a new conversation with a matching partner is
     * created.
     */
    fun queueMatchEvent(newMatchedNotificationEvent: NewMatchedNotificationEvent) {
        pendingMatchEvents.offer(newMatchedNotificationEvent)
    }

    /**
     * No schedulers are applied here, so the threading is whatever getCharmUnViewedCount sets up;
     * the observer holds no reference to this object.
     */
    fun fetchUnreadCharmsCount() {
        AppRepository.getInstance().getCharmUnViewedCount(Base(applicationContext).toParams() as Map<String, Any>)
            .subscribe(CharmUnViewedCountBaseSingleObserver())
    }

    /**
     * Shows a waiting toast, then hands the upload to a background job; a null photo name is
     * passed as an empty string.
     */
    fun uploadPhoto(userPhoto: UserPhoto, fullLocalPath: String, s3PreSignedPosts: ArrayList<S3PreSignedPost>) {
        ToastUtil.showToast(
            applicationContext,
            applicationContext.getString(R.string.tw_setting_upload_photo_waiting),
        )
        MediaUploadJob.enqueuePhotoUpload(
            userPhoto.id,
            userPhoto.name
                ?: "",
            fullLocalPath,
            s3PreSignedPosts,
        )
    }

    /**
     * Queues a verification upload tagged with source and shows no toast.
     */
    fun uploadPhotoFromSource(
        userPhoto: UserPhoto,
        fullLocalPath: String,
        s3PreSignedPosts: ArrayList<S3PreSignedPost>,
        source: String,
    ) {
        MediaUploadJob.enqueueVerifyPhotoUpload(
            userPhoto.id,
            userPhoto.name
                ?: "",
            fullLocalPath,
            s3PreSignedPosts,
            source,
        )
    }

    /**
     * Shows a waiting toast, then queues the video upload; a null name becomes an empty string.
     */
    fun uploadVideo(userVideo: UserVideo, fullLocalPath: String, s3PreSignedPosts: ArrayList<S3PreSignedPost>) {
        ToastUtil.showToast(
            applicationContext,
            applicationContext.getString(R.string.tw_setting_upload_video_waiting),
        )
        MediaUploadJob.enqueueVideoUpload(
            userVideo.id,
            userVideo.name
                ?: "",
            fullLocalPath,
            s3PreSignedPosts,
        )
    }

    /**
     * Called by the inbox service when a conversation needs profiles; a null or empty id list
     * sends no request.
     */
    override fun onConversationUsersRequired(conversationId: Int, inboxUserIds: ArrayList<Int>, isSystemMessage: Boolean) {

        if (!TwineUtils.isNullOrEmpty(inboxUserIds)) {
            fetchInboxUsersForConversation(
                GetInboxUsersProfile(applicationContext, inboxUserIds),
                conversationId,
                isSystemMessage,
            )
        }
    }

    /**
     * Requires both a non-empty conversation list and a non-empty id list before any request is
     * sent.
     */
    override fun onConversationsUsersRequired(listConversationId: ArrayList<Int>?, inboxUserIds: ArrayList<Int>) {

        if (!listConversationId.isNullOrEmpty() && !TwineUtils.isNullOrEmpty(inboxUserIds)) {
            fetchInboxUsersForConversations(
                GetInboxUsersProfile(applicationContext, inboxUserIds),
                listConversationId,
            )
        }
    }

    /**
     * Does nothing while no service is bound.
     */
    fun updateInboxLanguage(language: String?) {
        inboxService?.setLanguage(language)
    }

    /**
     * The fetched profiles go back to the service only if it is still bound when the response
     * arrives; failures are left to BaseSingleObserver.
     */
    private fun fetchInboxUsersForConversation(
        usersProfile: GetInboxUsersProfile,
        conversationId: Int,
        isSystemMessage: Boolean,
    ) {
        AppRepository.getInstance().getInboxUsersProfile(usersProfile).subscribe(object : BaseSingleObserver<ArrayList<InboxUser>>() {
            override fun onSuccess(inboxUsers: ArrayList<InboxUser>) {
                inboxService?.setConversationUsers(conversationId, inboxUsers, isSystemMessage)
            }
        })
    }

    /**
     * Same as the single-conversation fetch, but one profile list is handed back for all the given
     * conversations.
     */
    private fun fetchInboxUsersForConversations(
        usersProfile: GetInboxUsersProfile,
        conversationIds: ArrayList<Int>?,
    ) {
        AppRepository.getInstance().getInboxUsersProfile(usersProfile).subscribe(object : BaseSingleObserver<ArrayList<InboxUser>>() {
            override fun onSuccess(inboxUsers: ArrayList<InboxUser>) {
                inboxService?.setConversationsUsers(conversationIds, inboxUsers)
            }
        })
    }

    /**
     * Creates the Branch instance on an IO thread; failures are only logged.
     */
    private fun initBranch() {
        val application = this
        Completable.fromAction(
            Action { Branch.getAutoInstance(application.applicationContext) },
        )
            .subscribeOn(Schedulers.io())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe(
                Action { },
            ) { t: Throwable ->
                Timber.d(t)
            }
    }

    /**
     * Not called from onCreate, so realtime events are only delivered after some caller runs this;
     * events go to pusherEventListener.
     */
    fun initPusher() {
        pusherManagement =
            PusherManagement.getInstance(this, pusherEventListener)
        pusherManagement?.connect()
        // connect() makes the client; reconnect() opens its socket.
        pusherManagement?.reconnect()
        // Channels are subscribed only after the socket is opened.
        pusherManagement?.subscribeChannels()
    }

    /**
     * setReportMainThreadOnly limits reports to the main thread's stack; each ANR is sent to
     * Crashlytics.
     */
    private fun startAnrWatchdog() {
        ANRWatchDog()
            .setANRListener { error: ANRError -> reportAnrError(error) }
            .setReportMainThreadOnly()
            .start()
    }

    /**
     * The catch keeps a Crashlytics failure from crashing the watchdog's callback.
     */
    private fun reportAnrError(error: ANRError) {
        try {
            FirebaseCrashlytics.getInstance().recordException(error)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Binds on an IO thread; if the shared connection does not exist yet, nothing is bound and
     * serviceBound stays unchanged.
     */
    private fun startInboxService() {
        val application = this

        Completable.fromAction(
            Action {
                val connection =
                    inboxServiceConnection

                if (connection != null) {
                    val baseIntent = Intent(
                        application.applicationContext,
                        InboxService::class.java,
                    )

                    // The service receives its environment flag and server settings as intent
                    // extras, so it depends on this method to start, not on a plain bind.
                    baseIntent.putExtra("IS_STAGING", BuildConfig.IS_STAGING)
                    baseIntent.putExtra("STAGING_AUTHORIZATION_USER", TwineCredentials.stagingAuthorizationUser)
                    baseIntent.putExtra("STAGING_AUTHORIZATION_PASSWORD", TwineCredentials.stagingAuthorizationPassword)
                    baseIntent.putExtra("INBOX_SERVER_ADDRESS", TwineCredentials.inboxServerAddress)
                    baseIntent.putExtra("INBOX_SERVER_TOKEN", TwineCredentials.inboxServerToken)
                    baseIntent.putExtra("INBOX_SERVER_SALT", TwineCredentials.inboxServerSalt)

                    // BIND_AUTO_CREATE creates the service if it is not running; serviceBound is
                    // set after bindService is called.
                    application.bindService(
                        baseIntent,
                        connection,
                        BIND_AUTO_CREATE,
                    )
                    application.serviceBound = true
                }
            },
        )
            .subscribeOn(Schedulers.io())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe(
                Action { },
            ) { t: Throwable ->
                Timber.d(t)
            }
    }

    /**
     * Unbinds on an IO thread, only when a bind was recorded, and then clears the flag so a second
     * call does nothing.
     */
    private fun stopInboxServiceAsync() {

        val application = this
        Completable.fromAction(
            Action {
                if (application.serviceBound) {
                    val connection =
                        inboxServiceConnection

                    if (connection != null) {
                        application.unbindService(connection)
                    }

                    application.serviceBound = false
                }
            },
        )
            .subscribeOn(Schedulers.io())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe(
                Action { },
            ) { t: Throwable ->
                Timber.d(t)
            }
    }

    /**
     * Undeliverable Rx errors are logged instead of being rethrown, which by default would crash
     * the app.
     */
    private fun installRxErrorHandler() {
        RxJavaPlugins.setErrorHandler { throwable: Throwable? ->
            Timber.d(throwable)
        }
    }

    /**
     * Nothing runs until the returned Completable is subscribed, and the caller picks its thread;
     * the outer catch means it always completes, with failures only logged and recorded.
     */
    fun resetData(): Completable {
        val application = this
        return Completable.fromAction(
            Action {
                try {
                    application.pusherManagement?.unbindAll()
                    application.pusherManagement?.unsubscribeChannels()
                    application.pusherManagement?.disconnect()
                    application.pusherManagement?.release()
                    // Local storage is cleared in order: Room data, the global database, shared
                    // preferences, cache files and session lists, then the cached user.
                    RoomDataBaseHelper.clearAllData()
                    GlobalDataBaseHelper
                        .clearDatabase(
                            application.applicationContext,
                        )

                    UserSharedPrefs.getInstance()
                        .clearCache(application.applicationContext)
                    TwineUtils.clearCacheFiles(application.applicationContext)
                    TwineFileUtil.clearCacheFiles(application.applicationContext)

                    TwineSessionManager.getInstance().clearUserLists()

                    // reset user data
                    UserDataManager.clearCachedUser()
                    // Service teardown has its own catch so a failure in logout or unbind still
                    // lets the dialog, badge and rebind steps below run.
                    try {
                        application.inboxService?.logout()
                        application.inboxService?.stopSelf()
                        // Unbinds only when a bind was recorded, and clears the flag so
                        // stopInboxServiceAsync will not unbind again.
                        if (application.serviceBound) {
                            inboxServiceConnection?.let { application.unbindService(it) }
                            application.serviceBound = false
                        }
                        application.inboxService = null
                    } catch (t: Throwable) {
                        Timber.tag("resetData").d(t)
                        FirebaseCrashlytics.getInstance().recordException(t)
                    }
                    if (application.requireUserInfoDialog != null) {
                        application.requireUserInfoDialog?.setActivity(null)
                        application.requireUserInfoDialog = null
                    }
                    application.clearBadgeCount()
                    application.dataLoaded = false
                    // The companion connection still exists, so this reuses it, and the rebind
                    // starts a fresh service for the next login.
                    application.ensureServiceConnection()
                    application.startInboxService()
                } catch (t: Throwable) {
                    Timber.tag("resetData").d(t)
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            },
        )
    }

    /**
     * A count of 0 clears the launcher badge; applyCountOrThrow throws when the launcher does not
     * support badges, and that error is recorded.
     */
    private fun clearBadgeCount() {
        Completable.fromAction(
            Action {
                try {
                    ShortcutBadger.applyCountOrThrow(instance, 0)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            },
        )
            .subscribeOn(Schedulers.computation())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    androidLifecycleScopeProvider
                )
            )
            .subscribe(
                Action { },
            ) { obj: Throwable ->
                obj.printStackTrace()
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(outOfMemoryEvent: OutOfMemoryEvent?) {
        // Responds to memory pressure reported elsewhere in the app by freeing caches.
        TwineUtils.releaseMemory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(actionTokenInvalidEvent: ActionTokenInvalidEvent) {
        // The failure is recorded first; the dialog is shown only if a tracked activity is still
        // alive.
        FirebaseCrashlytics.getInstance()
            .recordException(
                Exception(
                    "Action Token Invalid: ${actionTokenInvalidEvent.loggingMessage}",
                ),
            )
        currentActivity?.let {
            TwineDialogHelper.showCommonErrorDialog(
                it,
                actionTokenInvalidEvent.message,
                null,
            )
        }
    }

    /**
     * Reports Play Integrity token failures to Crashlytics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(playIntegrityTokenFailureEvent: PlayIntegrityTokenFailureEvent) {
        // Any missing field is written as N/A so the recorded message keeps the same layout.
        FirebaseCrashlytics.getInstance()
            .recordException(
                Exception(
                    "Integrity Token Failure | Error Code: ${playIntegrityTokenFailureEvent.errorCode ?: "N/A"} | Error Code String: ${playIntegrityTokenFailureEvent.errorCodeString
                        ?: "N/A"} | Error Message: ${playIntegrityTokenFailureEvent.errorMessage ?: "N/A"}",
                ),
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(underMaintenanceEvent: UnderMaintenanceEvent) {
        // Shows the maintenance window without passing an activity.
        TwineDialogHelper.showMaintenanceDialog(
            underMaintenanceEvent.message,
            underMaintenanceEvent.startTime,
            underMaintenanceEvent.endTime,
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(consumeAfterPurchaseEvent: ConsumeAfterPurchaseEvent?) {
        // A null event is ignored.
        consumeAfterPurchaseEvent?.let {
            TwineSessionManager.getInstance().onConsumeAfterPurchase(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(inboxLocalConversationsLoaded: InboxLocalConversationsLoaded?) {
        // Only the arrival of the event matters, so its payload is not read.
        localConversationsLoaded.postValue(true)
    }

    /**
     * Follows the whole process's lifecycle, not a single activity's.
     */
    private val lifecycleObserver =
        LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                isInForeground = true
            } else if (event == Lifecycle.Event.ON_STOP) {
                isInForeground = false
            }
        }

    /**
     * Only onActivityResumed does any work; the other callbacks are empty.
     */
    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                // Only these activity types are tracked; resuming any other activity keeps the
                // previous reference.
                if (activity is BaseTwineActivity ||
                    activity is AbstractCameraActivity
                ) {
                    currentActivityRef = WeakReference(activity)
                    // The pending dialog moves to the newly resumed activity only while it still
                    // has flags to ask about.
                    if (requireUserInfoDialog != null && requireUserInfoDialog!!.hasPendingFlags()) {
                        requireUserInfoDialog?.setActivity(activity as FragmentActivity)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        }

    /**
     * Each callback forwards a non-empty payload to the bound service; with no service bound the
     * event is dropped.
     */
    private val pusherEventListener: PusherEventListener =
        object : PusherEventListener {
            override fun onInboxMessageCreated(channel: String, event: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    inboxService?.handleMessageCreated(data)
                }
            }

            override fun onInboxMessageDeleted(channel: String, event: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    inboxService?.handleMessageUpdated(data)
                }
            }

            override fun onInboxConversationSeen(channel: String, event: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    inboxService?.handleConversationUpdated(data)
                }
            }

            override fun onRewindEncounterLiked(channel: String, event: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    inboxService?.handleMessagesRead(data)
                }
            }

            override fun refreshConversation(friendInboxUserId: Int) {
                // Ids of zero or below are ignored.
                if (friendInboxUserId > 0) {
                    inboxService?.handleFriendRemoved(friendInboxUserId)
                }
            }
        }

    /**
     * A nested class without inner, so it holds no reference to the application and uses the
     * companion scope provider.
     */
    private class CharmUnViewedCountBaseSingleObserver :
        BaseSingleObserver<CharmUnViewedCount>() {
        /**
         * The cached user is loaded on an IO thread, and its count is updated on the main thread.
         */
        override fun onSuccess(charmUnViewedCountResponse: CharmUnViewedCount) {
            Single
                .fromCallable { UserDataManager.getCachedUser() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(
                    AutoDispose.autoDisposable(
                        androidLifecycleScopeProvider,
                    ),
                )
                .subscribe({ object1: User? ->
                    updateUnreadCharmsCount(charmUnViewedCountResponse, object1)
                }) { throwable: Throwable? -> Timber.d(throwable) }
        }

        private fun updateUnreadCharmsCount(
            charmUnViewedCountResponse: CharmUnViewedCount,
            object1: User?,
        ) {
            // Sets the count on the object returned by getCachedUser;
            // UnreadCharmsCountChangedEvent is posted even when no user is cached.
            object1?.let {
                it.unreadCharmsCount = charmUnViewedCountResponse.count
            }
            EventBus.getDefault().post(UnreadCharmsCountChangedEvent())
        }
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TwineApplication

        /**
         * Built anew on each access, but always bound to the process lifecycle's ON_DESTROY;
         * ProcessLifecycleOwner never dispatches ON_DESTROY, so subscriptions using it run until
         * they end on their own.
         */
        private val androidLifecycleScopeProvider
            get() = AndroidLifecycleScopeProvider.from(
                ProcessLifecycleOwner.get().lifecycle,
                Lifecycle.Event.ON_DESTROY,
            )
        /**
         * Kept for the life of the process, which lets resetData and inboxServiceOrConnect rebind
         * with the same connection object.
         */
        private var inboxServiceConnection: ServiceConnection? = null

        @JvmStatic
        fun getApp(): TwineApplication = instance
    }
}
