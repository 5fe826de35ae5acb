/*
 * Keeps the signed-in user as one shared in-memory object and builds reads, writes and derived
 * values on it. The object is loaded from the Room database on the first getCachedUser call, under
 * a lock, and stays cached until clearCachedUser. Writers change that same object in place, hand
 * it to RoomDataBaseHelper to save, and announce the change on EventBus. syncUserPreferences
 * copies filter settings from UserSharedPrefs into the user, sends them to the server, merges the
 * reply into the database off the main thread, and puts the old values back if the call fails.
 */
package com.mingle.twine.data

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.global.utils.ArrayUtil
import com.mingle.global.utils.Log
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.models.ChannelSettings
import com.mingle.twine.models.CreditRule
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.RewardPollfish
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.models.requests.Base
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.room.RoomDataBaseHelper
import com.mingle.twine.room.TwineRoomDatabase
import com.mingle.twine.utils.LanguageUtil
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * @class UserDataManager
 * @description Keeps user in memory and avoid frequent db reads. Should be update on time when user is updated from network or preferences changed.
 */
object UserDataManager {

    /**
     * Exposed read-only through getUserUpdates; forceUpdate posts the current cached user and
     * clearUserUpdates sets null. setValue, as LiveData defines it, must run on the main thread,
     * while postValue may be called from any thread.
     */
    private val userUpdates = SingleLiveEvent<User>()
    /**
     * Null means not loaded yet or cleared; the next getCachedUser call loads it again from the
     * database.
     */
    private var cachedUser: User? = null

    /////
    /// Readers
    ////

    fun getCachedUser(): User? {
        // The lock makes concurrent first reads through this method load from the database one at
        // a time. If the database returns null, the cache stays null and the next call tries
        // again. If loading throws, the app restart is triggered and null is returned.
        synchronized(this) {
            if (cachedUser == null) {
                try {
                    cachedUser = loadUserFromDb()
                } catch (ex: Throwable) {
                    TwineUtils.restartAppAfterTracking()
                    return null
                }
            }

            return cachedUser
        }
    }

    fun getUserUpdates(): LiveData<User> {
        return userUpdates
    }

    /**
     * Needs both a user and an inbox service; if either is missing, it returns false before
     * checking direct-chat permission or a match.
     */
    fun canContact(targetUserId: Int): Boolean {
        val user = getCachedUser()
        val inboxService = TwineApplication.instance.inboxServiceOrConnect
        if (user == null || inboxService == null) {
            return false
        }

        return user.canDirectChat() || user.isMatch(targetUserId)
    }

    /**
     * Reads the field directly and never loads, so it returns false until some other call has
     * filled the cache. Both ages must be non-null and equal to the saved prefs. The distance must
     * equal the first country distance, so if there is no channel setting and the distance is
     * null, that check still passes.
     */
    fun isFilterSynced(): Boolean {
        val user = cachedUser
        if (user != null) {
            val context = TwineApplication.instance.applicationContext
            if (user.lookingForMinAge != null && user.lookingForMinAge == UserSharedPrefs.getInstance().getMinAge(
                    context
                )
                && user.lookingForMaxAge != null && user.lookingForMaxAge == UserSharedPrefs.getInstance().getMaxAge(
                    context
                )
                && user.lookingForDistance == user.channelSetting?.feedFilterDistancesMyCountry?.firstOrNull()
            ) {
                return true
            }
        }
        return false
    }

    fun isUserInList(userId: Int): Boolean {
        val user = getCachedUser()
        if (user != null) {
            return user.isFlagged(userId)
        }

        return false
    }

    fun isFeedUserInList(feedUser: FeedUser?): Boolean {
        val user = getCachedUser()
        if (user == null || feedUser == null) return false
        return user.isFlagged(feedUser.id)
    }

    /**
     * Has a side effect: when no user can be loaded, it triggers the app restart as well as
     * returning true.
     */
    fun isUserMissing(): Boolean {
        if (getCachedUser() == null) {
            TwineUtils.restartAppAfterTracking()
            return true
        }

        return false
    }

    /**
     * Used only by getCachedUser to fill the cache.
     */
    private fun loadUserFromDb(): User? {
        val db =
            TwineRoomDatabase.getInstance(TwineApplication.instance)
        return db.twineDao.user
    }

    /**
     * Reads the same DAO user but skips the cache and does not update it.
     */
    fun fetchUserFromDb(): User? {
        return TwineRoomDatabase.getInstance(TwineApplication.instance).twineDao.user
    }

    /////
    /// Writers
    /////
    fun clearUserUpdates() = userUpdates.setValue(null)

    fun forceUpdate() = userUpdates.postValue(cachedUser)

    /**
     * A null user is ignored; the save runs asynchronously, so the database may lag behind the
     * cached object.
     */
    fun persistUser(user: User?) {
        if (user == null) return

        RoomDataBaseHelper.saveUserAsync(user)
    }

    /**
     * Null is ignored here, so this cannot clear the cache; clearCachedUser does that.
     */
    fun setCachedUser(user: User?) {
        if (user != null) cachedUser = user
    }

    fun isBelowLimit(id: Int): Boolean {
        // Does not load from the database; with no cached user the count is taken as 0, so it
        // returns true. A count of 9 passes and 10 fails.
        return (cachedUser?.getSayHiCount(id) ?: 0) < 10
    }

    fun clearCachedUser() {
        cachedUser = null
    }

    /**
     * Returns false only when userId is in blockedUserIds; with no user or an empty list, it
     * returns true.
     */
    fun isNotBlocked(userId: Int): Boolean {
        val user = getCachedUser()
        if (user != null) {
            for (x in user.blockedUserIds.indices) {
                if (ArrayUtil.contains(user.blockedUserIds, userId)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Changes the cached object, so readers see the new balance at once, before the async save
     * finishes; a negative amount subtracts. Nothing happens if there is no user.
     */
    fun addCredits(rewardCoins: Int) {
        val user = getCachedUser()
        if (user != null) {
            user.credits += rewardCoins
            persistUser(user)
            EventBus.getDefault().post(UserCreditsUpdatedEvent())
        }
    }

    /**
     * Uses the field without loading, so it does nothing when the cache is empty. The request
     * params are Base's map with push_token added.
     */
    fun updatePushToken(regId: String) {
        val user = cachedUser
        if (user != null) {
            @Suppress("UNCHECKED_CAST")
            val baseTask = Base(TwineApplication.instance).toParams() as MutableMap<String, Any>
            baseTask["push_token"] = regId
            AppRepository.getInstance().updatePushToken(user.id, baseTask)
        }
    }

    /**
     * Missing fields are sent as "unknown"; any exception from Crashlytics or the language lookup
     * is logged and swallowed.
     */
    fun setCrashlyticsUser(user: User?) {
        if (user == null) return

        try {
            val languageCode =
                LanguageUtil.getCurrentLanguageCode(TwineApplication.instance)
            FirebaseCrashlytics.getInstance().setUserId(user.id.toString())
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", user.name ?: "unknown")
            FirebaseCrashlytics.getInstance()
                .setCustomKey("user_email", user.email ?: "unknown")
            FirebaseCrashlytics.getInstance().setCustomKey("device_id", user.deviceId ?: "unknown")
            FirebaseCrashlytics.getInstance()
                .setCustomKey("country_code", user.getCountryCode() ?: "unknown")
            FirebaseCrashlytics.getInstance().setCustomKey("language", languageCode)
        } catch (ex: Throwable) {
            Log.logException(ex)
        }
    }

    fun syncUserPreferences(activity: FragmentActivity) {
        val user = cachedUser
        if (user != null) {
            // The old values are captured before being overwritten so that the error path can
            // restore them; deviceId is not captured and stays changed after a failure.
            val oldMinAge = user.lookingForMinAge
            val oldMaxAge = user.lookingForMaxAge
            val oldDistance = user.lookingForDistance

            // apply latest settings
            user.deviceId = UserSharedPrefs.getInstance().getDeviceId(activity)
            user.lookingForMinAge = UserSharedPrefs.getInstance().getMinAge(activity)
            user.lookingForMaxAge = UserSharedPrefs.getInstance().getMaxAge(activity)
            user.lookingForDistance =
                user.channelSetting?.feedFilterDistancesMyCountry?.firstOrNull()

            // do a server sync
            AppRepository.getInstance().updateUser(user.id, user)
                .flatMapSingle { saveUserSingle(it) }
                .doOnSubscribe { showLoading(activity, it) }
                .doFinally { dismissLoading(activity) }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    // Runs after the server reply has been merged and saved on the io thread.
                    notifyFilterChanged(it)
                }, {
                    restoreLookingForOnError(user, oldMinAge, oldMaxAge, oldDistance, it)
                })
        }
    }

    /**
     * Shows the blocking progress only for BaseTwineActivity; other activities get no indicator.
     * doFinally dismisses it on success, error or disposal, and AutoDispose ends the chain at
     * ON_DESTROY.
     */
    private fun showLoading(activity: FragmentActivity, disposable: Disposable) {
        if (activity is BaseTwineActivity) {
            activity.showBlockingProgress(false)
        }
    }

    private fun dismissLoading(activity: FragmentActivity) {
        if (activity is BaseTwineActivity) {
            activity.dismissProgress()
        }
    }

    /**
     * Tells feed listeners that the filter changed and asks the session manager to refetch liked
     * users with its flag set to true.
     */
    private fun notifyFilterChanged(user: User?) {
        EventBus.getDefault().post(FeedUserFilterChanged())
        TwineSessionManager.getInstance().fetchPeopleILiked(true)
    }

    private fun restoreLookingForOnError(user: User, oldMinAge: Int?, oldMaxAge: Int?, oldDistance: Int?, ex: Throwable) {
        user.lookingForMinAge = oldMinAge
        user.lookingForMaxAge = oldMaxAge
        user.lookingForDistance = oldDistance
        Timber.d(ex)
    }

    /**
     * Wraps the merge in fromCallable on Schedulers.io so the database write stays off the
     * subscriber's thread; the merged user flows on to the subscriber.
     */
    private fun saveUserSingle(user: User): SingleSource<User> {
        return Single.fromCallable { saveUserToDb(user) }
            .subscribeOn(Schedulers.io())
    }

    private fun saveUserToDb(mUser: User): User {
        return RoomDataBaseHelper.mergeUser(mUser)
    }

    fun addFeedUserToList(feedUserId: Int) {
        val user = getCachedUser()
        if (user != null) {
            user.addFlag(feedUserId)
            persistUser(user)
        }
    }

    /**
     * Each section method returns missing points, and their maximums add up to 100
     * (20+10+10+10+25+25), so 100 minus the sum is the completion percent. With no user, the sum
     * is 100 and the result is 0. Example: two photos, one answer, an about-me text, no goals,
     * three profile fields and no lifestyle fields give 10+5+0+10+10+25 = 60, so it returns 40.
     */
    fun getProfileCompletion(): Int {
        val user = cachedUser
        val filled = if (user != null) {
            (
                getMediaScore()
                    + getQuestionsScore()
                    + getAboutMeScore()
                    + getGoalsScore()
                    + getProfileInfoScore()
                    + getLifestyleScore()
            )
        } else 100

        return 100 - filled
    }

    /** 20% */
    fun getMediaScore(): Int {
        val user = cachedUser
        var filled = 0
        // Only approved or unapproved photos and videos count, 5 points each; any four such items
        // clear the section.
        filled = if (user != null) {
            val photosCount = user.photos?.filter {
                it.photoStatus == "approved" || it.photoStatus == "unapproved"
            }?.size
            val videosCount = user.videos?.filter {
                it.videoStatus == "approved" || it.videoStatus == "unapproved"
            }?.size
            20 - (photosCount ?: 0) * 5 - (videosCount ?: 0) * 5
        } else 20

        // Negative totals are clamped to 0: three photos plus two videos give 20 - 25 = -5, which
        // becomes 0.
        return filled.takeIf { it > 0 } ?: 0
    }

    /** 10% */
    fun getQuestionsScore(): Int {
        val user = cachedUser
        val filled = if (user != null) {
            // Any two answers clear this section; more answers make the value negative before the
            // clamp.
            10 - (user.questionsAndAnswers?.size ?: 0) * 5
        } else 10

        return filled.takeIf { it > 0 } ?: 0
    }

    /** 10% */
    fun getAboutMeScore(): Int {
        val user = cachedUser
        val filled = if (user != null) {
            if (user.aboutMe.isNullOrEmpty()) 10 else 0
        } else 10

        return filled.takeIf { it > 0 } ?: 0
    }

    /** 10% */
    fun getGoalsScore(): Int {
        val user = cachedUser
        val filled = if (user != null) {
            if (user.iAmHereFor.isNullOrEmpty()) 10 else 0
        } else 10

        return filled.takeIf { it > 0 } ?: 0
    }

    /** 25% */
    fun getProfileInfoScore(): Int {
        val user = cachedUser
        val filled = if (user != null) {
            // There are fourteen checks worth 5 each against a maximum of 25, so any five filled
            // fields clear the section and the clamp below stops it going negative.
            var score = 25 // missing score for this section, reduced by 5 for each filled info
            if (user.heightCm > 0 || user.heightInches > 0) score -= 5
            if (!user.bodyType?.value.isNullOrEmpty()) score -= 5
            if (!user.ethnicitiesInfo.isNullOrEmpty()) score -= 5
            if (!user.religion.isNullOrEmpty()) score -= 5
            if (!user.maritalStatus?.value.isNullOrEmpty()) score -= 5
            if (!user.haveChildren?.value.isNullOrEmpty()) score -= 5
            if (!user.wantChildren?.value.isNullOrEmpty()) score -= 5
            if (!user.profession.isNullOrEmpty()) score -= 5
            if (!user.interests.isNullOrEmpty()) score -= 5
            if (!user.educationDegree?.value.isNullOrEmpty()) score -= 5
            if (!user.languagesIKnow.isNullOrEmpty()) score -= 5
            if (!user.zodiac?.value.isNullOrEmpty()) score -= 5
            if (!user.personalityType?.value.isNullOrEmpty()) score -= 5
            if (!user.loveLanguages.isNullOrEmpty()) score -= 5
            score
        } else 25

        return filled.takeIf { it > 0 } ?: 0
    }

    /** 25% */
    fun getLifestyleScore(): Int {
        val user = cachedUser
        val filled = if (user != null) {
            // There are six checks against a maximum of 25, so any five filled fields clear the
            // section.
            var score = 25 // missing score for this section, reduced by 5 for each filled info
            if (!user.drink?.value.isNullOrEmpty()) score -= 5
            if (!user.smoke?.value.isNullOrEmpty()) score -= 5
            if (!user.favoritePets.isNullOrEmpty()) score -= 5
            if (!user.exercise?.value.isNullOrEmpty()) score -= 5
            if (!user.dietaryPreference?.value.isNullOrEmpty()) score -= 5
            if (!user.sleepingHabit?.value.isNullOrEmpty()) score -= 5
            score
        } else 25

        return filled.takeIf { it > 0 } ?: 0
    }

    fun postMyFansCount(fansCount: Int) {
        // Sends the update to the main looper so callers on any thread can report the count; the
        // cached user is updated and saved there, and the event is posted there too.
        Handler(Looper.getMainLooper()).post {
            updateMyFansCount(fansCount)
        }
    }

    private fun updateMyFansCount(myFansCount: Int) {
        UserDataManager.getCachedUser()?.let {
            it.myFansCount = myFansCount
            UserDataManager.persistUser(it)

            EventBus.getDefault().post(MyFansCountUpdatedEvent())
        }
    }

    /**
     * Picks the female credit rule group when the user is female seeking men, otherwise the others
     * group; a missing user, settings, group or reward ad gives 0.
     */
    fun getRewardAdAmount(): Int {
        val channelSettings: ChannelSettings? = getCachedUser()?.channelSetting
        channelSettings ?: return 0

        val creditRuleGroups = channelSettings.getCreditRules ?: return 0

        val creditRules: CreditRule? = if (getCachedUser()?.isFemaleSeekingMen() == true) {
            creditRuleGroups.female
        } else {
            creditRuleGroups.others
        } ?: return 0

        creditRules ?: return 0

        return creditRules.rewardAd?.amount ?: 0
    }

    /**
     * Uses the same group choice as the reward-ad amount but returns null when any step is
     * missing.
     */
    fun getRewardPollfish(): RewardPollfish? {
        val channelSettings: ChannelSettings? = getCachedUser()?.channelSetting
        channelSettings ?: return null

        val creditRuleGroups = channelSettings.getCreditRules ?: return null

        val creditRules: CreditRule? = if (getCachedUser()?.isFemaleSeekingMen() == true) {
            creditRuleGroups.female
        } else {
            creditRuleGroups.others
        } ?: return null

        creditRules ?: return null

        return creditRules.rewardPollfish
    }

    fun getRewardAdPeriodMillis(): Int {
        val channelSettings: ChannelSettings? = getCachedUser()?.channelSetting
        channelSettings ?: return 0

        val creditRuleGroups = channelSettings.getCreditRules ?: return 0

        val creditRules: CreditRule? = if (getCachedUser()?.isFemaleSeekingMen() == true) {
            creditRuleGroups.female
        } else {
            creditRuleGroups.others
        } ?: return 0

        creditRules ?: return 0

        // Converts minutes to milliseconds: 30 minutes gives 30 × 60 × 1000 = 1,800,000.
        return (creditRules.rewardAd?.periodInMinute ?: 0) * 60 * 1000
    }

    fun getRewardPollfishPeriodMillis(): Int {
        val channelSettings: ChannelSettings? = getCachedUser()?.channelSetting
        channelSettings ?: return 0

        val creditRuleGroups = channelSettings.getCreditRules ?: return 0

        val creditRules: CreditRule? = if (getCachedUser()?.isFemaleSeekingMen() == true) {
            creditRuleGroups.female
        } else {
            creditRuleGroups.others
        } ?: return 0

        creditRules ?: return 0

        // Applies the same minutes-to-milliseconds conversion to the Pollfish period; a missing
        // reward gives 0.
        return (creditRules.rewardPollfish?.periodInMinute ?: 0) * 60 * 1000
    }
}
