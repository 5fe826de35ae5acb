/*
 * Holds the editable feed filter (looking-for gender, distance, age range, countries and an ignore
 * flag) for the screen that shows it. It works on a working copy of the user from the repository
 * and compares it with the cached user after every edit to drive hasChanges. loadUser must run
 * first: it fills the option lists that the setters later mark as selected, and each change is
 * republished through LiveData. save pushes the working copy through the repository and posts bus
 * events on success. A power-account update reloads everything.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.extensions.refreshLiveData
import com.mingle.twine.models.Country
import com.mingle.twine.models.User
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.eventbus.FeedUserFilterChanged
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.UpdateLookingForGenderEvent
import com.mingle.twine.repository.UserRepository
import com.mingle.twine.utils.LanguageUtil
import com.mingle.twine.utils.SingleLiveEvent
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.tracking.TrackingUtil
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class FeedFilterViewModel(application: Application) : AndroidViewModel(application) {

    private val displayableGenders = MutableLiveData<DisplayableLookingForGender>()
    private val displayableDistances = MutableLiveData<DisplayableDistance>()
    private val ages = MutableLiveData<Age>()
    private val loading = MutableLiveData<Boolean>()
    private val error = SingleLiveEvent<Throwable?>()
    private val hasChanges = MutableLiveData<Boolean>()
    private val countryLabels = MutableLiveData<String>()
    private val countriesValid = MutableLiveData<Boolean>()
    private val ignoreSetting = MutableLiveData<Boolean?>()

    /**
     * Set only by the two-argument constructor; if the object is built through the primary
     * constructor alone, loadUser and save throw UninitializedPropertyAccessException.
     */
    private lateinit var userRepository: UserRepository
    private val disposables = CompositeDisposable()
    /**
     * Working copy that all setters change in place; null until loadUser succeeds, and then each
     * setter does nothing to the user.
     */
    private var currentUser: User? = null

    /**
     * Kept so the setters can flip the selected flags on the same objects that loadUser built,
     * then wrap them again for observers.
     */
    private var lookingForGenderItems: List<LookingForGender> = emptyList()
    private var distanceItems: List<Distance> = emptyList()

    /**
     * Gives the working copy's country list, or a new empty list when there is no user or no list,
     * so adding to that fallback is not stored anywhere.
     */
    val lookingForCountries: ArrayList<String?>
        get() {
            currentUser?.lookingForCountries?.let {
                return it
            } ?: run {
                return arrayListOf()
            }
        }
    val maxAgeLimit: Int
    val minAgeLimit: Int

    private val kilometersByMiles: Map<Int, Int> = mapOf(
        50 to 25,
        100 to 50,
        150 to 100,
        400 to 250,
        800 to 500
    )

    /**
     * The only path that registers with the bus, so onEvent fires only for instances built here;
     * the init block has already set the age limits by the time this body runs.
     */
    constructor(
        application: Application,
        userRepository: UserRepository
    ) : this(application) {
        this.userRepository = userRepository
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    init {
        // Both limits are read once from shared prefs and are later used to clamp loaded ages and
        // as the defaults for unset ones.
        maxAgeLimit = UserSharedPrefs.getInstance().getMaxAge(getApplication())
        minAgeLimit = UserSharedPrefs.getInstance().getMinAge(getApplication())
    }

    private fun isAgeChanged(): Boolean {
        // listOfNotNull keeps order, so the size is 2 only when both users exist, with the cached
        // user first and the working copy second; with either one missing the result is false.
        val users = listOfNotNull(UserDataManager.getCachedUser(), currentUser)
        if (users.size == 2 && users.size >= 2) {
            val cachedUser = users[0]
            val editedUser = users[1]
            // A null stored age counts as the limit itself. With minAgeLimit 18 and a cached null,
            // an edited 18 is no change, while an edited 20 is a change.
            if (cachedUser.lookingForMinAge == null) {
                if (editedUser.lookingForMinAge != null && (editedUser.lookingForMinAge != null && editedUser.lookingForMinAge != minAgeLimit)) {
                    return true
                }
            } else {
                if (cachedUser.lookingForMinAge != editedUser.lookingForMinAge) {
                    return true
                }
            }
            // The same null-as-limit rule for the upper bound: with a cached null, a change is
            // reported only when the edited value is non-null and differs from maxAgeLimit.
            if (cachedUser.lookingForMaxAge == null) {
                return cachedUser.lookingForMaxAge != editedUser.lookingForMaxAge && (editedUser.lookingForMaxAge != null && (editedUser.lookingForMaxAge != null && editedUser.lookingForMaxAge != maxAgeLimit))
            } else {
                return cachedUser.lookingForMaxAge != editedUser.lookingForMaxAge
            }
        } else {
            return false
        }
    }


    private fun isGenderChanged(): Boolean {
        val users = listOfNotNull(UserDataManager.getCachedUser(), currentUser)
        if (users.size == 2 && users.size >= 2) {
            val cachedUser = users[0]
            val editedUser = users[1]
            // Compares only isFeedIgnoreLimitedCountries between the two users.
            if (cachedUser.isFeedIgnoreLimitedCountries != editedUser.isFeedIgnoreLimitedCountries) {
                return true
            }
        }
        return false
    }

    private fun isCountriesChanged(): Boolean {
        val users = listOfNotNull(UserDataManager.getCachedUser(), currentUser)
        if (users.size == 2 && users.size >= 2) {
            val cachedUser = users[0]
            val editedUser = users[1]
            // Compares the lists ignoring order, so reordering the same countries counts as
            // unchanged.
            return !TwineUtils.listsEqualIgnoreOrder(cachedUser.lookingForCountries, editedUser.lookingForCountries)
        }
        return false
    }

    private fun isLookingForChanged(): Boolean {
        val users = listOfNotNull(UserDataManager.getCachedUser(), currentUser)
        if (users.size == 2 && users.size >= 2) {
            val cachedUser = users[0]
            val editedUser = users[1]
            return cachedUser.lookingFor != editedUser.lookingFor
        }
        return false
    }

    private fun isGloballyChanged(): Boolean {
        val users = listOfNotNull(UserDataManager.getCachedUser(), currentUser)
        if (users.size == 2 && users.size >= 2) {
            val cachedUser = users[0]
            val editedUser = users[1]
            // A cached null counts as false, so only an edited true is reported as a change.
            if (cachedUser.lookingGlobally == null) {
                return editedUser.lookingGlobally != null && editedUser.lookingGlobally != false
            } else {
                return cachedUser.lookingGlobally != editedUser.lookingGlobally
            }
        }
        return false
    }

    private fun updateChangedFlag() {
        // Without a cached user the flag is left at its last value instead of being set to false.
        val cachedUser = UserDataManager.getCachedUser()
        cachedUser?.let { cached ->
            hasChanges.value = isLookingForChanged()
                || cached.lookingForDistance != currentUser?.lookingForDistance
                || isAgeChanged()
                || isGloballyChanged()
                || isCountriesChanged()
                || isGenderChanged()
        }
    }

    val hasLimitedCountries: Boolean
        get() {
            // False when there is no user, no channel setting, or no list at all.
            val cs = currentUser?.channelSetting ?: return false
            return cs.limitedCountries?.isNotEmpty() ?: false
        }

    val hasAvailableCountries: Boolean
        get() {
            val cs = currentUser?.channelSetting ?: return false
            return cs.availableCountries?.isNotEmpty() ?: false
        }

    fun isLookingGlobally(): Boolean {
        // True both when there is no user and when the power account is expired.
        return currentUser?.isPowerAccountExpired ?: true
    }

    fun setIgnore(ignore: Boolean) {
        currentUser?.isFeedIgnoreLimitedCountries = ignore
        ignoreSetting.value = ignore
        updateChangedFlag()
    }

    override fun onCleared() {
        disposables.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Replaces the working copy and rebuilds every published value from it; the lists are sent
     * with forceRefresh true, while later edits send false.
     */
    fun loadUser() {
        val user = userRepository.getUserWithDefaults()
        currentUser = user
        if (null != user) {
            val lookingForData =
                user.channelSetting?.availableLookingForInfo?.let { availableLookingForInfo ->
                    if (availableLookingForInfo.size < 2) {
                        emptyList()
                    } else {
                        mutableListOf<LookingForGender>().apply {
                            for (userProfileProperty in availableLookingForInfo) {
                                add(
                                    LookingForGender(
                                        userProfileProperty,
                                        userProfileProperty == currentUser?.lookingForInfo
                                    )
                                )
                            }
                        }
                    }
                } ?: emptyList()
            lookingForGenderItems = lookingForData
            displayableGenders.value = DisplayableLookingForGender(true, lookingForData)

            val distances =
                user.channelSetting?.feedFilterDistancesMyCountry?.let { distancesMyCountry ->
                    if (distancesMyCountry.isEmpty()) {
                        emptyList()
                    } else {
                        mutableListOf<Distance>().apply {
                            for (mileValue in distancesMyCountry) {
                                add(
                                    Distance(
                                        mileValue, mileValue == (currentUser?.lookingForDistance
                                            ?: -1)
                                    )
                                )
                            }
                        }
                    }
                } ?: emptyList()
            distanceItems = distances
            displayableDistances.value = DisplayableDistance(true, distances)

            val minAge = currentUser?.lookingForMinAge ?: minAgeLimit
            val maxAge = currentUser?.lookingForMaxAge ?: maxAgeLimit
            // Clamps into the limits: with limits 18 and 60 and stored ages 16 and 70, the range
            // becomes 18 to 60.
            ages.value = Age(max(minAge, minAgeLimit), min(maxAge, maxAgeLimit))
            countryLabels.refreshLiveData()
            // Receives the isCountrySelectionInvalid result, so true here means the selection
            // fails that check.
            countriesValid.value = isCountrySelectionInvalid
            ignoreSetting.value = currentUser?.isFeedIgnoreLimitedCountries
        }
    }

    fun setDistance(distanceValue: Int) {
        currentUser?.lookingForDistance = distanceValue
        // Marks only entries equal to the value; a value not in the list leaves every entry
        // unselected but is still stored on the user.
        distanceItems.forEach { distance -> distance.selected = distance.distance == distanceValue }
        displayableDistances.value = DisplayableDistance(false, distanceItems)
        updateChangedFlag()
    }

    /**
     * With an expired power account or no chosen countries, it shows the user's own country, or an
     * empty string when limited countries exist or there is no country code. Otherwise it joins
     * the chosen countries, e.g. FR and DE in English give "France, Germany".
     */
    fun getLookingForLocationText(): String {
        currentUser?.let { user ->
            if (user.isPowerAccountExpired || TwineUtils.isNullOrEmpty(user.lookingForCountries)) {
                if (hasLimitedCountries || TextUtils.isEmpty(user.getCountryCode())) {
                    return ""
                } else {
                    return Locale(
                        "",
                        user.getCountryCode()
                    ).getDisplayCountry(
                        Locale(
                            LanguageUtil.getCurrentLanguageCode(
                                getApplication()
                            )
                        )
                    )
                }
            } else {
                val cs = ArrayList<String>()
                user.lookingForCountries?.forEach { cs.add(Locale("", it).getDisplayCountry(Locale(LanguageUtil.getCurrentLanguageCode(getApplication()))))}
                return TextUtils.join(", ", cs)
            }
        }
        return ""
    }

    val isCountrySelectionInvalid: Boolean
        get() {
            // A missing user or a null list counts as valid; a missing own country code counts as
            // invalid.
            val cu = currentUser ?: return false
            val lookingForCountries = cu.lookingForCountries ?: return false
            if (TextUtils.isEmpty(cu.getCountryCode())) return true
            // When not looking globally, only a single country equal to the user's own passes:
            // with own US, a list of US is valid, while US and CA is invalid.
            return if (!isLookingGlobally()) {
                if (lookingForCountries.size == 1) {
                    !lookingForCountries.contains(cu.getCountryCode())
                } else {
                    true
                }
            } else {
                false
            }
        }

    fun setLookingForCountries(countries: List<Country>) {
        // Country entries without a code are dropped.
        currentUser?.lookingForCountries = ArrayList(countries.mapNotNull { it.countryCode })
        updateChangedFlag()
        countryLabels.refreshLiveData()
        countriesValid.value = isCountrySelectionInvalid
    }

    fun setAgeRange(minAge: Int, maxAge: Int) {
        // Stored as given, without the clamp that loadUser applies.
        currentUser?.lookingForMinAge = minAge
        currentUser?.lookingForMaxAge = maxAge
        ages.value = Age(minAge, maxAge)
        updateChangedFlag()
    }

    fun selectLookingForGender(selectedLookingForGender: UserProfileProperty) {
        currentUser?.let { user ->
            if (user.channelSetting != null && user.channelSetting?.availableLookingForInfo != null) {
                user.lookingFor = selectedLookingForGender.value
                user.lookingForInfo = selectedLookingForGender
                lookingForGenderItems.forEach { lookingForGender ->
                    lookingForGender.selected =
                        lookingForGender.value == selectedLookingForGender
                }
                displayableGenders.value = DisplayableLookingForGender(false, lookingForGenderItems)
            }
        }
        updateChangedFlag()
    }

    fun save() {
        val user = currentUser ?: return
        // Taken before the request, since the cached user may differ afterwards and the event
        // needs the state at save time.
        val savingLookingFor = isLookingForChanged()
        disposables.add(
            userRepository.updateUser(user)
                .doOnSubscribe { loading.value = true }
                .doOnEach { loading.value = false }
                .subscribe(
                    {
                        if (savingLookingFor) {
                            EventBus.getDefault().post(UpdateLookingForGenderEvent())
                        }
                        EventBus.getDefault().post(FeedUserFilterChanged())
                        TwineSessionManager.getInstance().fetchPeopleILiked(true)
                        // A null posted on success lets observers tell a finished save apart from
                        // a failure.
                        error.value = null
                    }
                ) { error.value = it }
        )
        // Runs as soon as the request is subscribed, without waiting for its result. The distance
        // is formatted with a "km" suffix, e.g. 100 and ages 18 to 30 give "100km" and "18-30".
        TrackingUtil.trackUpdateFilter(
            String.format(
                Locale.US,
                "%d%s",
                user.lookingForDistance,
                "km"
            ), String.format(Locale.US, "%d-%d", user.lookingForMinAge, user.lookingForMaxAge)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PowerAccountUpdatedEvent?) {
        // Replaces the working copy with a fresh one from the repository and rebuilds all lists,
        // since the expiry of the power account changes isLookingGlobally and the country texts.
        loadUser()
        countryLabels.refreshLiveData()
    }

    // Preset values for the known steps, otherwise a plain division by 1.6.
    fun convertMilesToKilometers(miles: Int): Int {
        // Keys outside the table go through the division and are truncated: 80 gives 50, and 30
        // gives 18.75, which becomes 18.
        val km = kilometersByMiles[miles]
        if (km != null) {
            return km
        }
        return (miles / 1.6).toInt()
    }

    fun getError(): LiveData<Throwable?> = error

    fun getDisplayableGenders(): LiveData<DisplayableLookingForGender> = displayableGenders

    fun getDisplayableDistances(): LiveData<DisplayableDistance> = displayableDistances

    fun getAges(): LiveData<Age> = ages

    fun getHasChanges(): LiveData<Boolean> = hasChanges

    fun getCountryLabels(): LiveData<String> = countryLabels

    fun getLoading(): LiveData<Boolean> = loading

    /**
     * Unlike the other getters, this one and the next return the mutable type, so callers can also
     * set these values.
     */
    fun getCountriesValid(): MutableLiveData<Boolean> = countriesValid

    fun getIgnoreSetting(): MutableLiveData<Boolean?> = ignoreSetting

    /**
     * selected is changed in place by the setters, and the list is then wrapped again in a new
     * display object.
     */
    data class LookingForGender(val value: UserProfileProperty, var selected: Boolean)

    data class Age(val minAge: Int, val maxAge: Int)

    data class Distance(val distance: Int, var selected: Boolean)

    /**
     * forceRefresh is true when built by loadUser and false when built after a single selection
     * change.
     */
    data class DisplayableLookingForGender(
        val forceRefresh: Boolean,
        val lookingForGenders: List<LookingForGender>
    )

    data class DisplayableDistance(
        val forceRefresh: Boolean,
        val distances: List<Distance>
    )
}
