/*
 * Backs the fans screen. It pages the current user's fans from AppRepository, keeps the loaded
 * list in the shared TwineSessionManager, and republishes that list through myFansLiveData
 * together with loading, empty, blurred, unlock-availability and credit state. fetchMyFans loads
 * the first page and loadMoreMyFans loads each later page, linked by the cursor held in
 * searchText, which a forced fetch resets. The blurred state decides whether the server fans count
 * is reset and whether unlocking is offered; unlocking is done one fan at a time or for a whole
 * period by spending credits. EventBus events for matches, removals, rewinds, credits and
 * power-account changes update the same list and LiveData, and the registration made in init is
 * undone in onCleared.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.util.CollectionUtils
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.models.DiscountReward
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.SpendCreditRule
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.MyFanMatchedEvent
import com.mingle.twine.models.eventbus.MyFanStatusChangedEvent
import com.mingle.twine.models.eventbus.MyFanUnlockedEvent
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent
import com.mingle.twine.models.eventbus.MyFansUnlockedEvent
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.ReceivedRewindEvent
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.response.FeedUserResponse
import com.mingle.twine.models.response.UnlockExpired
import com.mingle.twine.models.response.UnlockFan
import com.mingle.twine.net.jobs.SyncUserJob
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.tracking.TrackingUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class MyFansViewModel(app: Application) : AndroidViewModel(app) {

    val creditsLiveData = MutableLiveData<String>()
    val reloadedEvent = SingleLiveEvent<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>(false)
    val loadingMoreLiveData = MutableLiveData<Boolean>(false)
    val noMoreFansEvent = SingleLiveEvent<Boolean>()
    val unlockAvailableLiveData = MutableLiveData<Boolean>()
    val powerAccountLiveData = MutableLiveData<Boolean?>()
    val unlockingLiveData = MutableLiveData<Boolean>()
    val insufficientCreditsEvent = SingleLiveEvent<Boolean>()
    /**
     * Taken once at construction from the cached user's first "my_fans" discount. It is null when
     * there is no cached user or no such discount, and it is not refreshed afterwards.
     */
    val discountReward: DiscountReward?
    val emptyLiveData = MutableLiveData<Boolean>()
    val fansBlurredLiveData = MutableLiveData<Boolean>()//true while the fans list is shown blurred
    /**
     * Posts Pair(duration, null) after a period unlock succeeds with a non-empty
     * unlockedFansUntil, and Pair(null, error) when the request fails.
     */
    val unlockExpiredLiveData = MutableLiveData<Pair<String?, Throwable?>>()
    /**
     * Posts Pair(true, null) after a single-fan unlock succeeds and Pair(false, error) when it
     * fails.
     */
    val unlockFanResultLiveData = MutableLiveData<Pair<Boolean, Throwable?>>()
    val myFansLiveData = MutableLiveData<List<FeedUser>>()
    /**
     * Holds the next-page cursor from response.pagination.nextCursor. While it is null or empty,
     * loadMoreMyFans does nothing.
     */
    private var searchText: String? = null

    private val disposables = CompositeDisposable()

    /**
     * The isRegistered guard stops the instance from being registered with EventBus twice;
     * onCleared removes the registration.
     */
    init {
        val user = currentUser()
        discountReward = user?.getDiscountsByType("my_fans")?.getOrNull(0)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        this.creditsLiveData.postValue(currentUser()?.credits.toString())
        this.powerAccountLiveData.postValue(currentUser()?.isPowerAccountExpired)
    }

    fun loadMyFans() {
        fetchMyFans()
    }

    /**
     * Requests a page only when forced or when the list has never been set. clear() sets an empty
     * list rather than null, so after clear() only a forced fetch or fetchMyFansIfEmpty loads
     * again.
     */
    fun fetchMyFans(forceRefresh: Boolean = false) {
        val myUser = currentUser() ?: return

        if (forceRefresh || myFansLiveData.value == null) {
            TrackingUtil.trackLoadData("fans")
            // Drops the old cursor so the request returns the first page, not a continuation.
            searchText = null
            disposables.add(AppRepository.getInstance().getMyFans(myUser.id, searchText)
                .doOnSubscribe { loadingLiveData.postValue(true); emptyLiveData.postValue(false) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> loadingLiveData.postValue(false) }
                .subscribe({ response ->
                    val isEmpty = response.users.isEmpty()
                    if (!isEmpty) {
                        searchText = response.pagination.nextCursor
                        // Judged from the user read when the fetch started: blurred only when fans
                        // unlock is inactive and the power account has expired.
                        val isBlurred = !myUser.isFansUnlockActive && myUser.isPowerAccountExpired
                        fansBlurredLiveData.value = isBlurred
                        // only reset the count when the page isn't blurred
                        if (!isBlurred) {
                            resetMyFansCount(myUser)
                        }
                        TwineSessionManager.getInstance().setMyFans(response.users)
                        // Uses setValue because the subscriber runs on the main thread. The list
                        // is then already current when updateUnlockAvailable runs below.
                        this.myFansLiveData.value = TwineSessionManager.getInstance().myFans
                    } else //empty/no data
                    {
                        this.myFansLiveData.postValue(emptyList())
                    }
                    // The empty flag comes from the session list, not from this response.
                    val isEmptyLiveData = TwineSessionManager.getInstance().myFans.isNullOrEmpty()
                    emptyLiveData.postValue(isEmptyLiveData)
                    updateUnlockAvailable()
                }, {
                    Timber.d(it)
                }))

        }
    }

    /**
     * Recomputes the empty flag after a fan leaves the session list and refreshes the unlock flag.
     */
    private fun updateEmptyState() {
        val isEmpty = TwineSessionManager.getInstance().myFans.isNullOrEmpty()
        emptyLiveData.postValue(isEmpty)

        //empty should NOT set isBlurred = true
        if (isEmpty) {
            // An empty list is never shown blurred, so updateUnlockAvailable then reports false.
            fansBlurredLiveData.value = false
        }
        updateUnlockAvailable()
    }

    /**
     * Runs on the io thread inside loadMoreMyFans. It drops page users whose id is already in the
     * session list. For example, with ids 1, 2, 3 loaded and a page of 3 and 4, the page becomes
     * [4]. The users list is replaced only when something was dropped.
     */
    private fun removeDuplicateUsers(userResponse: FeedUserResponse): FeedUserResponse {
        val users = userResponse.users
        if (users.isNotEmpty()) {
            val uniqueUserIds =
                HashSet<Int>(TwineSessionManager.getInstance().myFans.size + 1).apply {
                    for (user in TwineSessionManager.getInstance().myFans) {
                        add(user.id)
                    }
                }

            val uniqueUsers =
                ArrayList(users.filter { user -> !uniqueUserIds.contains(user.id) })

            if (uniqueUsers.size != userResponse.users.size) {
                userResponse.users = uniqueUsers
            }
        }
        return userResponse

    }

    /**
     * When the count is positive, asks the server to zero it, then zeroes and persists it locally
     * before posting MyFansCountUpdatedEvent. A server failure is only logged and posts no event.
     * When the count is already zero, the event is posted at once.
     */
    private fun resetMyFansCount(myUser: User) {
        if (myUser.myFansCount > 0) {
            disposables.add(AppRepository.getInstance().resetMyFansCount(myUser.id).subscribe({
                myUser.myFansCount = 0
                UserDataManager.persistUser(myUser)
                EventBus.getDefault().post(MyFansCountUpdatedEvent())
            }, {
                Timber.d(it)
            }))
        } else {
            EventBus.getDefault().post(MyFansCountUpdatedEvent())
        }
    }

    /**
     * Not blurred gives false. Blurred with an unlock limit gives true only if some shown fan is
     * still locked; for example, [unlocked, locked] gives true, and a null list gives false.
     * Blurred without a limit always gives true.
     */
    private fun updateUnlockAvailable() {
        val isBlurred = fansBlurredLiveData.value == true
        if (isBlurred) {
            when {
                isFansUnlockEnabled() -> {
                    unlockAvailableLiveData.postValue(myFansLiveData.value?.firstOrNull { !it.isUnlocked } != null)
                }
                else -> unlockAvailableLiveData.postValue(true)
            }
        } else {
            unlockAvailableLiveData.postValue(false)
        }
    }

    private fun currentUser(): User? {
        return UserDataManager.getCachedUser()
    }

    fun fetchMyFansIfEmpty() {
        // CollectionUtils.isEmpty counts both a null list and an empty list as empty.
        if (CollectionUtils.isEmpty(myFansLiveData.value)) {
            fetchMyFans(true)
        }
    }

    fun resetMyFansCountIfNeeded() {
        val user = currentUser()
        // This is the negation of the blurred test in fetchMyFans, so the count is reset only when
        // the page is shown unblurred.
        if (user != null && (user.isFansUnlockActive || !user.isPowerAccountExpired)) {
            resetMyFansCount(user)
        }
    }

    /**
     * Forgets the shown fans and the paging cursor, so the next fetch starts from an empty list.
     */
    fun clear() {
        searchText = null
        myFansLiveData.value = emptyList()
    }

    fun hasSearchText(): Boolean{
        // True while a further page can be requested.
        return !searchText.isNullOrEmpty()
    }

    fun canUnlockFansToday(): Boolean {
        val user = currentUser()
        return user != null && user.hasFansToUnlockRemaining()
    }

    /**
     * On success, marks the matching fan in the session list as unlocked and copies the server's
     * fan count and remaining daily unlocks into the cached user. It then persists the user,
     * recomputes unlock availability and posts the unlock and count events.
     */
    fun unlockFan(targetUserId: Int) {
        val user = currentUser() ?: return

        disposables.add(AppRepository.getInstance()
            .unlockFan(targetUserId)
            .doOnSubscribe { unlockingLiveData.postValue(true) }
            .doOnEvent { _, _ -> unlockingLiveData.postValue(false) }
            .subscribe({
                    val fans = TwineSessionManager.getInstance().myFans
                    fans?.firstOrNull { it.id == targetUserId }?.isUnlocked = true
                    user.myFansCount = it.myFansCount
                    user.remainingFansToUnlockToday = it.remainingFansToUnlockToday
                    UserDataManager.persistUser(user)
                    updateUnlockAvailable()
                    EventBus.getDefault().post(MyFanUnlockedEvent(targetUserId))
                    EventBus.getDefault().post(MyFansCountUpdatedEvent())
                    unlockFanResultLiveData.postValue(Pair(true, null))
                }, {
                    unlockFanResultLiveData.postValue(Pair(false, it))
                }
            ))
    }

    /**
     * Requests a period unlock for the rule's duration; the duration argument is only echoed back
     * through unlockExpiredLiveData.
     */
    fun unlockFansWithCredits(item: SpendCreditRule, duration: String) {
        val user = currentUser() ?: return


        // The price check is kept in hundredths to avoid fractions. With a 20% discount the rate
        // is 80, so a 50-credit rule needs credits * 100 >= 4000, which means at least 40 credits;
        // 39 posts insufficientCreditsEvent.
        val rate = 100 - (discountReward?.discountPercentage ?: 0)
        if (user!!.credits * 100 < item.credits * rate) {
            insufficientCreditsEvent.postValue(true)
        } else {
            disposables.add(AppRepository.getInstance()
                .unlockMyFans(user?.id ?: 0, item.duration.toString())
                .doOnSubscribe {
                    unlockingLiveData.postValue(true)
                }
                .doOnEvent { _, _ -> unlockingLiveData.postValue(false) }
                .subscribe({
                        trackUnlock(item, "coin")
                        // TextUtils.isEmpty treats both null and "" as empty. A response without
                        // an unlock end date changes no state; only the spinner is cleared by
                        // doOnEvent.
                        if (!TextUtils.isEmpty(it.unlockedFansUntil)) {
                            unlockExpiredLiveData.postValue(Pair(duration, null))
                            //unlock my fans page
                            fansBlurredLiveData.postValue(false)
                            updateUnlockAvailable()
                            resetMyFansCount(user)

                            val newCredits = user.credits - item.credits

                            user.credits = newCredits
                            // The cached user keeps the server's unlock end date and is persisted,
                            // so later blur checks read the new state.
                            user.unlockedFansUntil = it.unlockedFansUntil
                            UserDataManager.persistUser(user)
                            // This class also receives this event, which republishes the updated
                            // credits.
                            EventBus.getDefault().post(MyFansUnlockedEvent())
                            SyncUserJob.schedule()
                        }
                    }, {
                        unlockExpiredLiveData.postValue(Pair(null, it))
                    }
                ))
        }
    }

    /**
     * With a rule, the label is the duration plus any discount: duration 7 and 20% off gives
     * "7day20off", and no discount gives "7day". Without a rule, value is sent unchanged.
     */
    fun trackUnlock(item: SpendCreditRule?, value: String) {
        if (item != null) {
            val labelPct = when {
                discountReward != null -> discountReward!!.discountPercentage.toString() + "off"
                else -> ""
            }
            val label = String.format(
                Locale.getDefault(),
                "%dday%s", item.duration, labelPct
            )
            TrackingUtil.trackUnlockFans(label)
        } else {
            TrackingUtil.trackUnlockFans(value)
        }
    }

    fun getUnlockFanRules(): ArrayList<SpendCreditRule>? {
        // Returns null when the user, channel setting or rule set is missing at any step.
        return UserDataManager.getCachedUser()?.channelSetting?.spendCreditRules?.unlockFan
    }

    fun loadMoreMyFans() {
        val myUser = currentUser() ?: return
        // Continues only when the flag is exactly false. It starts false and is set back to false
        // by doOnEvent once a request ends.
        val isLoadingMore = loadingMoreLiveData.value != false
        if (!isLoadingMore) {
            // No cursor means either the first page has not arrived yet or the last page was
            // reached.
            if (!searchText.isNullOrEmpty()) {
                TrackingUtil.trackLoadData("fans")
                disposables.add(AppRepository.getInstance()
                    .getMyFans(myUser?.id ?: 0, searchText)
                    .doOnSubscribe { loadingMoreLiveData.postValue(true) }
                    .subscribeOn(Schedulers.io())
                    .map(this::removeDuplicateUsers)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { _, _ -> loadingMoreLiveData.postValue(false) }
                    .subscribe({ response ->
                            searchText = response.pagination.nextCursor
                            // An all-duplicate page is empty after removeDuplicateUsers, so it
                            // also posts noMoreFansEvent even if a cursor came back.
                            if (!response.users.isEmpty()) {
                                TwineSessionManager.getInstance().addMyFans(response.users)
                                this.myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
                            } else {
                                val shownFans = this.myFansLiveData.value
                                // Republishes only when the session list has grown beyond what is
                                // shown, for example after fans were added through another path.
                                if (shownFans != null && shownFans.size < TwineSessionManager.getInstance().myFans.size) {
                                    this.myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
                                }

                                // A one-shot signal that paging has finished.
                                noMoreFansEvent.postValue(true)
                            }
                            updateUnlockAvailable()
                        }, {
                            Timber.d(it)
                        }
                    ))
            }
        }
    }

    fun isFansUnlockEnabled(): Boolean {
        val user = currentUser()
        // Requires a cached user whose hasUnlockFanLimit is set; this choice steers the branch in
        // updateUnlockAvailable.
        return user != null && user.hasUnlockFanLimit
    }

    fun isUnlockedByCoin(): Boolean {
        val user = currentUser()
        return user != null && user.isUnlockedByCoin
    }

    override fun onCleared() {
        // Disposing cancels in-flight requests so their callbacks do not touch this cleared model.
        disposables.dispose()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent) {
        reloadedEvent.postValue(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsUpdatedEvent) {
        // Republishes the balance from the cached user; nothing is posted if no user is cached.
        currentUser()?.let {
            creditsLiveData.postValue(it.credits.toString())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PowerAccountUpdatedEvent) {
        currentUser()?.let { user ->
            powerAccountLiveData.postValue(user.isPowerAccountExpired)
            // Only a list that is already blurred is re-evaluated, so this event can clear the
            // blur but never turn it on.
            if (fansBlurredLiveData.value == true) {
                fansBlurredLiveData.postValue(!user.isFansUnlockActive && user.isPowerAccountExpired)
            }
            myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
            updateUnlockAvailable()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyFansUnlockedEvent?) {
        val user = currentUser()
        if(user != null){
            creditsLiveData.postValue(user.credits.toString())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyFanMatchedEvent) {
        this.myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
        updateEmptyState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyFanStatusChangedEvent) {
        this.myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveFeedUserEvent) {
        // Acts only when removeMyFan reports true, which avoids needless republishing.
        if (TwineSessionManager.getInstance().removeMyFan(event.feedUserId)) {
            this.myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
            updateEmptyState()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReceivedRewindEvent) {
        // The same removal path as RemoveFeedUserEvent, here keyed by the rewound user's id.
        if (TwineSessionManager.getInstance().removeMyFan(event.userId)) {
            this.myFansLiveData.postValue(TwineSessionManager.getInstance().myFans)
            updateEmptyState()
        }
    }
}
