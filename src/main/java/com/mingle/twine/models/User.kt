/*
 * Holds a user's account and profile as one object that Gson fills from JSON using the
 * @SerializedName keys and Room stores as an entity keyed by id. Most members are plain fields,
 * and the methods derive answers from them. They pick which image to show for the profile, check
 * whether power-account, direct-chat, reward and fans-unlock windows are open by comparing server
 * timestamps with the device clock, and decide whether the account counts as banned or scammed.
 * The local collections flagIds, matchIds and sayHiCountMap have no serialized key and are changed
 * through the add, remove and count methods. Several getters dereference channelSetting,
 * genderInfo and lookingForInfo directly, so those must be loaded before such getters run.
 */
package com.mingle.twine.models

import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.mingle.global.utils.Log
import com.mingle.global.utils.date.DateTimeUtil
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.utils.TwineDateTimeUtil
import com.mingle.twine.utils.TwineUtils
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmField

@Entity
class User : Serializable{
    /**
     * Primary key of the Room row; stays 0 until a value is loaded.
     */
    @PrimaryKey
    @JvmField
    var id = 0
    @SerializedName("auth_token")
    @JvmField
    var authToken: String? = null
    @SerializedName("main_auth_token")
    @JvmField
    var mainAuthToken: String? = null
    @SerializedName("main_device_id")
    @JvmField
    var mainDeviceId: String? = null
    @SerializedName("device_id")
    @JvmField
    var deviceId: String? = null
    @SerializedName("can_logout")
    @JvmField
    var canLogout = false
    @SerializedName("email")
    @JvmField
    var email: String? = null
    @SerializedName("created_at")
    @JvmField
    var createdAt: String? = null
    @SerializedName("location")
    @JvmField
    var location: String? = null
    @SerializedName("icebreaker_suggestions")
    @TypeConverters
    @JvmField
    var icebreakerSuggestions: ArrayList<String?>? = null
    @SerializedName("ispeak_languages")
    @TypeConverters
    @JvmField
    var languagesIKnow: ArrayList<String?>? = null
    @SerializedName("dietary_preference")
    @TypeConverters
    @JvmField
    var dietaryPreference: UserProfileProperty? = null
    @SerializedName("sleeping_habit")
    @TypeConverters
    @JvmField
    var sleepingHabit: UserProfileProperty? = null
    @SerializedName("exercise")
    @TypeConverters
    @JvmField
    var exercise: UserProfileProperty? = null
    @SerializedName("interested_ins")
    @TypeConverters
    @JvmField
    var interests: ArrayList<UserProfileProperty?>? = null
    @SerializedName("i_am_here_for")
    @TypeConverters
    @JvmField
    var iAmHereFor: ArrayList<UserProfileProperty?>? = null
    /**
     * Searched by primaryPhotoId in primaryPhoto and by photoStatus in hasApprovedPhoto; null
     * means the user has no photo list at all.
     */
    @SerializedName("photos")
    @TypeConverters
    @JvmField
    var photos: ArrayList<UserPhoto>? = null

    /**
     * Searched by primaryVideoId in primaryVideo and by videoStatus in hasApprovedVideo.
     */
    @SerializedName("videos")
    @TypeConverters
    @JvmField
    var videos: ArrayList<UserVideo>? = null

    @SerializedName("photo_setting")
    @TypeConverters
    @JvmField
    var photoSetting: PhotoSetting? = null

    /**
     * Matched against UserVideo.id; with the default 0 a video is chosen only if one really has id
     * 0.
     */
    @SerializedName("primary_video_id")
    @JvmField
    var primaryVideoId = 0

    /**
     * Matched against UserPhoto.id in primaryPhoto, under the same rule as primaryVideoId.
     */
    @SerializedName("primary_photo_id")
    @JvmField
    var primaryPhotoId = 0

    @SerializedName("have_children")
    @TypeConverters
    @JvmField
    var haveChildren: UserProfileProperty? = null

    @SerializedName("smoke")
    @TypeConverters
    @JvmField
    var smoke: UserProfileProperty? = null

    @SerializedName("drink")
    @TypeConverters
    @JvmField
    var drink: UserProfileProperty? = null

    @SerializedName("want_children")
    @TypeConverters
    @JvmField
    var wantChildren: UserProfileProperty? = null

    @SerializedName("personality_type")
    @TypeConverters
    @JvmField
    var personalityType: UserProfileProperty? = null

    @SerializedName("labels")
    @TypeConverters
    @JvmField
    var tags: ArrayList<UserTag?>? = null

    @SerializedName("label_ids")
    @TypeConverters
    @JvmField
    var labelIds: IntArray? = null

    @SerializedName("love_languages")
    @TypeConverters
    @JvmField
    var loveLanguages: ArrayList<UserProfileProperty?>? = null

    @SerializedName("sample_photo_url")
    @JvmField
    var samplePhotoUrl: String? = null

    @SerializedName("marital_status")
    @TypeConverters
    @JvmField
    var maritalStatus: UserProfileProperty? = null
    @SerializedName("ethnicities_info")
    @TypeConverters
    @JvmField
    var ethnicitiesInfo: ArrayList<UserProfileProperty?>? = null
    /**
     * The three heights default to 0f when the JSON omits them; unitsOfHeight is a separate string
     * and is not applied to them here.
     */
    @SerializedName("height")
    @JvmField
    var height = 0f
    @SerializedName("height_cm")
    @JvmField
    var heightCm = 0f
    @SerializedName("height_inches")
    @JvmField
    var heightInches = 0f
    @SerializedName("units_of_height")
    @JvmField
    var unitsOfHeight: String? = null

    @SerializedName("paid_amount")
    @JvmField
    var paidAmount: String? = null

    @SerializedName("default_rich_package")
    @TypeConverters
    @JvmField
    var defaultRichPackage: CreditProduct? = null

    @SerializedName("discounts")
    @TypeConverters
    @JvmField
    var discounts: ArrayList<DiscountReward>? = null

    @SerializedName("about_me_suggestions")
    @TypeConverters
    @JvmField
    var aboutMeSuggestions: ArrayList<String?>? = null

    @SerializedName("about_you")
    @JvmField
    var aboutMe: String? = null

    @SerializedName("questions_and_answers")
    @TypeConverters
    @JvmField
    var questionsAndAnswers: ArrayList<UserQuestionAnswer?>? = null

    /**
     * Only the year is stored, so ageRange works from whole years; the default 0 makes the age
     * equal the current year.
     */
    @SerializedName("year_of_birth")
    @JvmField
    var yearOfBirth = 0

    /**
     * Read with a non-null assertion in isFemaleSeekingMen, so it must be set before that method
     * or availableRewardCount runs.
     */
    @SerializedName("gender_info")
    @JvmField
    var genderInfo: UserProfileProperty? = null

    @SerializedName("gender")
    @JvmField
    var gender: String? = null

    /**
     * Read with a non-null assertion in isFemaleSeekingMen, where its value is compared with MALE
     * and BOTH.
     */
    @SerializedName("looking_for_info")
    @JvmField
    var lookingForInfo: UserProfileProperty? = null

    @SerializedName("looking_for")
    @JvmField
    var lookingFor: String? = null

    /**
     * Boxed types keep "not sent" (null) apart from a real 0 or false.
     */
    @SerializedName("looking_for_distance")
    @JvmField
    var lookingForDistance: Int? = null

    @SerializedName("looking_for_min_age")
    @JvmField
    var lookingForMinAge: Int? = null

    @SerializedName("looking_for_max_age")
    @JvmField
    var lookingForMaxAge: Int? = null

    @SerializedName("looking_globally")
    @JvmField
    var lookingGlobally: Boolean? = null

    @SerializedName("looking_for_countries")
    @TypeConverters
    @JvmField
    var lookingForCountries: ArrayList<String?>? = null

    @SerializedName("religion")
    @JvmField
    var religion: String? = null

    @SerializedName("education")
    @JvmField
    var education: String? = null

    @SerializedName("education_degree")
    @TypeConverters
    @JvmField
    var educationDegree: UserProfileProperty? = null

    @SerializedName("occupation")
    @JvmField
    var profession: String? = null

    @SerializedName("body_type")
    @TypeConverters
    @JvmField
    var bodyType: UserProfileProperty? = null

    @SerializedName("ethnicities")
    @TypeConverters
    @JvmField
    var ethnicities: ArrayList<String?>? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("zodiac")
    @TypeConverters
    @JvmField
    var zodiac: UserProfileProperty? = null

    @SerializedName("favorite_pets")
    @TypeConverters
    @JvmField
    var favoritePets: ArrayList<UserProfileProperty?>? = null

    /**
     * Starts as an empty list rather than null, so isFlagged and addFlag need no null check;
     * addFlag keeps it free of duplicates.
     */
    @TypeConverters
    var flagIds = ArrayList<Int>()

    @SerializedName("blocked_user_ids")
    @TypeConverters
    @JvmField
    var blockedUserIds = intArrayOf()

    @SerializedName("inbox_user_id")
    @JvmField
    var inboxUserId = 0

    /**
     * Private, with explicit isVerified()/setVerified(); it is also read by isBannedOrScammed.
     */
    @SerializedName("is_verified")
    private var isVerified = false

    @SerializedName("remined_user_ids")
    @TypeConverters
    @JvmField
    var remindedUserIds = intArrayOf()

    /**
     * Null until addMatch first creates it; isMatch treats null as having no matches.
     */
    @TypeConverters
    @JvmField
    var matchIds: ArrayList<Int>? = null

    @SerializedName("google_user_id")
    private var googleUserId: String? = null
    @SerializedName("user_status")
    @JvmField
    var userStatus: String? = null
    @SerializedName("ab_group")
    @JvmField
    var abGroup: String? = null
    /**
     * Gson writes this field directly, so a value from JSON keeps its case; only setCountryCode
     * upper-cases it.
     */
    @SerializedName("country_code")
    private var countryCode: String? = null

    @SerializedName("language_preference")
    @JvmField
    var languagePreference: String? = null

    /**
     * When true, isPowerAccountExpired returns false without looking at powerAccountActiveUntil.
     */
    @SerializedName("lifetime_power_account")
    var isLifetimePowerAccount = false

    /**
     * Parsed in isPowerAccountExpired; a null string, or a null parse result, makes the account
     * count as expired.
     */
    @SerializedName("power_account_active_until")
    @JvmField
    var powerAccountActiveUntil: String? = null

    /**
     * Public field that getCredits/setCredits clamp at 0; Gson and direct writes bypass the clamp,
     * and availableRewardCount compares this raw value with the rule limit.
     */
    @SerializedName("credits")
    @JvmField
    var credits = 0

    @SerializedName("ab_test")
    @TypeConverters
    @JvmField
    var abTest: ABTest? = null

    @SerializedName("load_who_viewed_me_count")
    var isLoadWhoViewedMeCount = true

    @SerializedName("load_my_fans_count")
    var isLoadMyFansCount = true
    @SerializedName("user_setting")
    @TypeConverters
    @JvmField
    var userSetting: UserSetting? = null

    @SerializedName("screen_view_tracking")
    @TypeConverters
    @JvmField
    var screenViewTracking: ScreenViewTracking? = null

    @SerializedName("branchio_url")
    @JvmField
    var branchioUrl: String? = null

    @SerializedName("test_mode_enabled")
    var isTestModeEnabled = false

    @SerializedName("unlocked_fans_payment_type")
    @JvmField
    var unlockedFansPaymentType: String? = null

    @SerializedName("unlocked_fans_until")
    @JvmField
    var unlockedFansUntil: String? = null

    /**
     * Charms sent per friend user id; created lazily by getSayHiCount or addSayHiCount, and
     * emptied per user by removeInteraction.
     */
    @TypeConverters
    @JvmField
    var sayHiCountMap: ArrayMap<Int, Int>? = null

    /**
     * Server UTC timestamp kept as a raw string; this class does not parse it.
     */
    @SerializedName("next_power_account_renewable_time_utc")
    @JvmField
    var nextPowerAccountRenewableTimeUtc: String? = null

    /**
     * Source for isPowerAccount, canDirectChat, availableRewardCount, warningPopupSettings and the
     * has...Limit getters.
     */
    @SerializedName("channel_setting")
    @TypeConverters
    @JvmField
    var channelSetting: ChannelSettings? = null

    /**
     * Parsed by canClaimVideoReward; empty means the reward can be claimed now.
     */
    @SerializedName("next_video_rewardable_time_utc")
    @JvmField
    var nextVideoRewardableTimeUtc: String? = null

    /**
     * Parsed by canClaimSurveyReward under the same rules as the video timestamp.
     */
    @SerializedName("next_survey_rewardable_time_utc")
    @JvmField
    var nextSurveyRewardableTimeUtc: String? = null

    @SerializedName("campaign")
    @TypeConverters
    @JvmField
    var saleEventCampaign: SaleEventCampaign? = null

    @SerializedName("load_campaign")
    var isLoadSaleEventCampaign = true

    /**
     * Consulted by isBannedOrScammed only when userStatus is the scammed status.
     */
    @SerializedName("verification_result")
    @TypeConverters
    @JvmField
    var verificationResult: VerificationResult? = null

    @SerializedName("warning_info")
    @TypeConverters
    @JvmField
    var warningInfo: WarningInfo? = null

    @SerializedName("feed_ignore_limited_countries")
    var isFeedIgnoreLimitedCountries = false

    /**
     * Private, and reached only through setDeleteAllTags/isDeleteAllTags.
     */
    @SerializedName("delete_all_labels")
    private var isDeleteAllTags = false

    @SerializedName("daily_coins_login_bonus")
    @JvmField
    var dailyCoinsLoginBonus = 0

    /**
     * This counter and the fans counter below feed hasViewedMeToUnlockRemaining and
     * hasFansToUnlockRemaining, which test for a value above 0.
     */
    @SerializedName("number_of_remaining_who_viewed_me_to_unlock_today")
    @JvmField
    var remainingViewedMeToUnlockToday = 0

    @SerializedName("who_viewed_me_count")
    @JvmField
    var whoViewedMeCount = 0

    @SerializedName("number_of_remaining_fans_to_unlock_today")
    @JvmField
    var remainingFansToUnlockToday = 0

    @SerializedName("my_fans_count")
    @JvmField
    var myFansCount = 0

    @SerializedName("feed_search_hidden")
    var isFeedSearchHidden = false

    /**
     * Has no serialized key, so a server response does not set it under a JSON name of its own.
     */
    @JvmField
    var unreadCharmsCount = 0

    @SerializedName("encounter_zodiac_enabled")
    private var isEncounterZodiacEnabled = false

    @SerializedName("encounter_personality_enabled")
    private var isEncounterPersonalityEnabled = false

    @SerializedName("upload_video_bonus_claimed")
    private var isUploadVideoBonusClaimed = false

    @SerializedName("invite_friend_bonus_claimed")
    private var isInviteFriendBonusClaimed = false

    @SerializedName("support_random_sample_photo")
    var isSupportRandomSamplePhoto = true

    @SerializedName("support_on_off_unlocked_fans_by_coin")
    var isSupportOnOffUnlockFansByCoin = true

    @SerializedName("prevent_uploading_media_until")
    @JvmField
    var preventUploadingMediaUntil: String? = null

    /**
     * Read by hasSayHiRemaining, which is true only for a value above 0.
     */
    @SerializedName("number_of_remaining_charm_by_watching_ads_today")
    @JvmField
    var remainingSayHiToSendToday = 0

    fun isVerified(): Boolean {
        return isVerified
    }

    /**
     * Returns at the first video whose videoStatus equals "approved" in any case; a null list, an
     * empty list or null statuses give false.
     */
    private fun hasApprovedVideo(): Boolean {
        if (videos != null) {
            for (video in videos!!) {
                if ("approved".equals(video.videoStatus, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * First photo whose id equals primaryPhotoId, so with duplicate ids the earliest wins; null
     * when the list is null or nothing matches.
     */
    private val primaryPhoto: UserPhoto?
        get() = if (photos != null) {
            photos!!.firstOrNull { it.id == primaryPhotoId }
        } else null

    /**
     * Same lookup as primaryPhoto, over videos and primaryVideoId.
     */
    private val primaryVideo: UserVideo?
        get() = if (videos != null) {
            videos!!.firstOrNull { it.id == primaryVideoId }
        } else null

    // direct chat is restricted to power accounts
    val isPowerAccount: Boolean
        get() = channelSetting!!.directChatType != null &&
                channelSetting!!.directChatType.equals("power_account_only", ignoreCase = true)

    /**
     * Gives 0 when there are no credit rules or when credits already reach the chosen rule's
     * limit; otherwise 1 plus one for each extra reward that is offered and off cooldown. For
     * example, with limit 10, credits 4, rewardAd set and canClaimVideoReward true, and
     * rewardPollfish null, the result is 2.
     */
    val availableRewardCount: Int
        get() {
            if (channelSetting != null && channelSetting!!.getCreditRules != null) {
                val rule = channelSetting!!.getCreditRules!!
                // The female rule applies only to a woman looking for men or for both; every other
                // combination uses rule.others.
                val creditRule =
                    if (isFemaleSeekingMen()) rule.female else rule.others
                // Compares the raw field rather than getCredits(), so a stored negative value also
                // counts as below the limit.
                if (credits < creditRule!!.limit) {
                    var availableReward = 1
                    if (creditRule.rewardAd != null && canClaimVideoReward) {
                        availableReward += 1
                    }
                    if (creditRule.rewardPollfish != null && canClaimSurveyReward) {
                        availableReward += 1
                    }
                    return availableReward
                }
            }
            return 0
        }

    fun isFlagged(userId: Int): Boolean {
        return flagIds.contains(userId)
    }

    /**
     * Same scan as hasApprovedVideo, using photoStatus.
     */
    private fun hasApprovedPhoto(): Boolean {
        if (photos != null) {
            for (photo in photos!!) {
                if ("approved".equals(photo.photoStatus, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    fun setVerified(isVerified: Boolean) {
        this.isVerified = isVerified
    }

    fun getGoogleUserId(): String? {
        return googleUserId
    }

    fun setGoogleUserId(googleUserId: String?) {
        this.googleUserId = googleUserId
    }

    // Profile
    val profileImageUrl: String?
        get() {
            // A primary video takes precedence over any photo: its local file is used only if the
            // path is non-empty and the file still exists on disk; otherwise largeThumbnailUrl is
            // returned as it is.
            val video = primaryVideo
            if (video != null) {
                // fetch video if exist
                return if (!TextUtils.isEmpty(video.localUrl) && File(video.localUrl!!).exists()) {
                    video.localUrl
                } else {
                    video.largeThumbnailUrl
                }
            }
            // Photo fallback order is local file, then medium, large and small URL, and the first
            // non-empty one wins.
            val photo = primaryPhoto
            if (photo != null) {
                // fetch image if video not found
                return if (!TextUtils.isEmpty(photo.localUrl) && File(photo.localUrl!!).exists()) {
                    photo.localUrl
                } else if (!TextUtils.isEmpty(photo.mediumProfileUrl)) {
                    photo.mediumProfileUrl
                } else if (!TextUtils.isEmpty(photo.largeProfileUrl)) {
                    photo.largeProfileUrl
                } else if (!TextUtils.isEmpty(photo.smallProfileUrl)) {
                    photo.smallProfileUrl
                } else {
                    ""
                }
            }
            // Reached when neither a primary video nor a primary photo matches its id.
            return ""
        }

    /**
     * Same video rule as profileImageUrl, but a photo prefers the small URL, then medium, then
     * large, after the local file.
     */
    val smallProfileImageUrl: String?
        get() {
            val video = primaryVideo
            if (video != null) {
                return if (!TextUtils.isEmpty(video.localUrl) && File(video.localUrl!!).exists()) {
                    video.localUrl
                } else {
                    video.largeThumbnailUrl
                }
            }
            val photo = primaryPhoto
            if (photo != null) {
                return if (!TextUtils.isEmpty(photo.localUrl) && File(photo.localUrl!!).exists()) {
                    photo.localUrl
                } else if (!TextUtils.isEmpty(photo.smallProfileUrl)) {
                    photo.smallProfileUrl
                } else if (!TextUtils.isEmpty(photo.mediumProfileUrl)) {
                    photo.mediumProfileUrl
                } else if (!TextUtils.isEmpty(photo.largeProfileUrl)) {
                    photo.largeProfileUrl
                } else {
                    ""
                }
            }
            return ""
        }

    /**
     * The linear contains check keeps the list free of duplicates; calling it again for the same
     * id does nothing.
     */
    fun addFlag(flagId: Int) {
        if (!flagIds.contains(flagId)) {
            flagIds.add(flagId)
        }
    }

    fun isMatch(userId: Int): Boolean {
        return if (matchIds != null) {
            matchIds!!.contains(userId)
        } else {
            false
        }
    }

    /**
     * Creates the list on first use, then adds the id only if it is absent.
     */
    fun addMatch(matchId: Int) {
        if (matchIds == null) {
            matchIds = ArrayList()
        }
        if (!matchIds!!.contains(matchId)) {
            matchIds!!.add(matchId)
        }
    }

    /**
     * Case-insensitive, so gender "Female" with looking-for "BOTH" is true, while "female" with
     * "female" is false; both info objects must be non-null.
     */
    fun isFemaleSeekingMen(): Boolean {
        return FEMALE.equals(genderInfo!!.value, ignoreCase = true) &&
                (MALE.equals(lookingForInfo!!.value, ignoreCase = true)
                        || BOTH.equals(lookingForInfo!!.value, ignoreCase = true))
    }

    fun getCountryCode(): String? {
        return countryCode
    }

    /**
     * Locale.ROOT makes "us" become "US" on any device locale; null is stored as null.
     */
    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode?.uppercase(Locale.ROOT)
    }

    fun hasApprovedMedia(): Boolean {
        return hasApprovedPhoto() || hasApprovedVideo()
    }

    /**
     * Checks only the scammed status; isBannedOrScammed adds the banned and verification rules.
     */
    fun isScammed(): Boolean {
        return USER_SCAMMED_STATUS.equals(userStatus, ignoreCase = true)
    }

    /**
     * "all_users" lets anyone chat directly; otherwise the power account must be unexpired and
     * directChatType must be "power_account_only". A missing setting or type gives false.
     */
    fun canDirectChat(): Boolean {
        if (channelSetting != null && channelSetting!!.directChatType != null) {
            return channelSetting!!.directChatType.equals("all_users", ignoreCase = true) || !isPowerAccountExpired && isPowerAccount
        }
        return false
    }

    /**
     * The first call on a null map creates an empty one as a side effect; an unknown id yields 0.
     */
    fun getSayHiCount(id: Int): Int {
        if (sayHiCountMap == null) {
            sayHiCountMap = ArrayMap()
            return 0
        }
        return sayHiCountMap!![id] ?: 0
    }

    /**
     * Adds to the stored count, so 2 plus count 1 gives 3; an absent id or a null stored value
     * becomes count. The sign of count is not checked.
     */
    fun addSayHiCount(friendUserId: Int, count: Int) {
        if (sayHiCountMap == null) {
            sayHiCountMap = ArrayMap()
        }

        if (sayHiCountMap!!.containsKey(friendUserId)) {
            val localCount = sayHiCountMap!![friendUserId]
            sayHiCountMap!![friendUserId] = if (localCount != null) localCount + count else count
        } else {
            sayHiCountMap!![friendUserId] = count
        }
    }

    /**
     * Forgets the charms sent to and the match with this user, as after a rewind.
     */
    fun removeInteraction(friendUserId: Int) {
        sayHiCountMap?.remove(friendUserId)
        matchIds?.remove(friendUserId)
    }

    /**
     * Lowers the count by one but never below 0, so 1 becomes 0 and 0 stays 0; it does nothing if
     * the map is null or the id is absent.
     */
    fun decrementSayHiCount(friendUserId: Int) {
        sayHiCountMap?.let {
            if (it.containsKey(friendUserId)) {
                val localCount = it[friendUserId]
                if (localCount != null && localCount > 0) {
                    it[friendUserId] = localCount - 1
                }
            }
        }
    }

    /**
     * An expiry exactly equal to now still counts as active, because only a date strictly before
     * now is expired.
     */
    val isPowerAccountExpired: Boolean
        get() {
            if (isLifetimePowerAccount) return false
            val date = powerAccountActiveUntil?.let { DateTimeUtil.parseDate(it, "yyyy-MM-dd'T'HH:mm:ssZZZZZ") } ?: return true
            val now = Date()
            return !(date.after(now) || date == now)
        }

    /**
     * Writes 0 back when the stored value is negative, so later direct reads of the field also see
     * 0.
     */
    fun getCredits(): Int {
        if (credits < 0) {
            credits = 0
        }
        return credits
    }

    fun setCredits(credits: Int) {
        if (credits < 0) {
            this.credits = 0
        } else {
            this.credits = credits
        }
    }

    /**
     * Age is the current year minus yearOfBirth, so month and day are ignored. Any age of 24 or
     * less, including values under 18 or below zero, maps to "18-24", and yearOfBirth 0 gives
     * "65+".
     */
    val ageRange: String
        get() {
            val age = DateTimeUtil.getCurrentYear() - yearOfBirth
            return when {
                age <= 24 -> {
                    "18-24"
                }
                age in 25..34 -> {
                    "25-34"
                }
                age in 35..44 -> {
                    "35-44"
                }
                age in 45..54 -> {
                    "45-54"
                }
                age in 55..64 -> {
                    "55-64"
                }
                else -> {
                    "65+"
                }
            }
        }

    /**
     * Null whenever channelSetting is missing.
     */
    val warningPopupSettings: ArrayList<Int>?
        get() = if (channelSetting != null && channelSetting != null) {
            channelSetting!!.warningPopupSettings
        } else null

    /**
     * This getter and the three below it delegate to channelSetting and report no limit when it is
     * null.
     */
    val hasDirectChatLimit: Boolean
        get() = if (channelSetting != null) {
            channelSetting!!.hasDirectChatLimit()
        } else false

    val hasSayHiLimit: Boolean
        get() = if (channelSetting != null) {
            channelSetting!!.hasSayHiLimit()
        } else false

    val hasUnlockFanLimit: Boolean
        get() = if (channelSetting != null) {
            channelSetting!!.hasUnlockFanLimit()
        } else false

    val hasUnlockViewedMeLimit: Boolean
        get() = if (channelSetting != null) {
            channelSetting!!.hasUnlockViewedMeLimit()
        } else false

    fun setDeleteAllTags(deleteAllTags: Boolean) {
        isDeleteAllTags = deleteAllTags
    }

    fun isDeleteAllTags(): Boolean {
        return isDeleteAllTags
    }

    /**
     * Nothing can be claimed unless the reward ad amount is positive. After that check, an empty
     * timestamp, a time at or before now, or a null parse result allows the claim. A time 30 s
     * ahead leaves 30000 ms remaining and gives false, and a parse exception is logged and also
     * ends in false.
     */
    val canClaimVideoReward: Boolean
        get() {
            if (UserDataManager.getRewardAdAmount() > 0) {
                if (TextUtils.isEmpty(nextVideoRewardableTimeUtc)) {
                    return true
                }

                try {
                    val utcDate = TwineDateTimeUtil.parseUtcTimestamp(nextVideoRewardableTimeUtc!!)
                    return utcDate?.let { date ->
                        val now = Date()
                        val remainingTimestamp = date.time - now.time
                        remainingTimestamp <= 0
                    } ?: true
                } catch (e: Exception) {
                    Log.debugThrowable(e)
                }
            }
            return false
        }

    /**
     * Same rules as canClaimVideoReward, but gated on a non-null reward from
     * UserDataManager.getRewardPollfish().
     */
    val canClaimSurveyReward: Boolean
        get() {
            if (UserDataManager.getRewardPollfish() != null) {
                if (TextUtils.isEmpty(nextSurveyRewardableTimeUtc)) {
                    return true
                }

                try {
                    val utcDate = TwineDateTimeUtil.parseUtcTimestamp(nextSurveyRewardableTimeUtc!!)
                    return utcDate?.let { date ->
                        val now = Date()
                        val remainingTimestamp = date.time - now.time
                        remainingTimestamp <= 0
                    } ?: true
                } catch (e: Exception) {
                    Log.debugThrowable(e)
                }
            }
            return false
        }

    /**
     * The banned status always counts. The scammed status counts only when the user is verified or
     * the verification result is approved, and every other status gives false.
     */
    val isBannedOrScammed: Boolean
        get() {
            if (USER_BANNED_STATUS.equals(userStatus, true))
                return true
            if (USER_SCAMMED_STATUS.equals(userStatus, true)) {
                if (isVerified)
                    return true
                if (verificationResult != null && verificationResult!!.isApproved())
                    return true
            }
            return false
        }

    /**
     * Returns the first discount whose createdFromReward is exactly "random_reward"
     * (case-sensitive), or null.
     */
    fun getRandomRewardDiscount(): DiscountReward? {
        if (!TwineUtils.isNullOrEmpty(discounts)) {
            for (reward in discounts!!) {
                if ("random_reward" == reward.createdFromReward) {
                    return reward
                }
            }
        }
        return null
    }

    fun hasRandomRewardDiscount(): Boolean = getRandomRewardDiscount() != null

    /**
     * Adds the reward only when it is a random reward and none is stored yet, so a second call is
     * a no-op; the list is created if it is null.
     */
    fun addRandomRewardDiscount(reward: DiscountReward?) {
        if (reward != null && "random_reward" == reward.createdFromReward) {
            if (getRandomRewardDiscount() == null) {
                discounts?.let {
                    it.add(reward)
                } ?: run {
                    discounts = ArrayList()
                    discounts!!.add(reward)
                }
            }
        }
    }

    fun isEncounterPersonalityEnabled(): Boolean {
        return isEncounterPersonalityEnabled
    }

    fun setEncounterPersonalityEnabled(encounterPersonalityEnabled: Boolean) {
        isEncounterPersonalityEnabled = encounterPersonalityEnabled
    }

    fun isEncounterZodiacEnabled(): Boolean {
        return isEncounterZodiacEnabled
    }

    fun setEncounterZodiacEnabled(encounterZodiacEnabled: Boolean) {
        isEncounterZodiacEnabled = encounterZodiacEnabled
    }

    fun isUploadVideoBonusClaimed(): Boolean {
        return isUploadVideoBonusClaimed
    }

    fun setUploadVideoBonusClaimed(uploadVideoBonusClaimed: Boolean) {
        isUploadVideoBonusClaimed = uploadVideoBonusClaimed
    }

    fun isInviteFriendBonusClaimed(): Boolean {
        return isInviteFriendBonusClaimed
    }

    fun setInviteFriendBonusClaimed(isInviteFriendBonusClaimed: Boolean) {
        this.isInviteFriendBonusClaimed = isInviteFriendBonusClaimed
    }

    /**
     * Builds a new list on each call; a null type or null discounts give an empty list, and
     * matching on type is case-sensitive.
     */
    fun getDiscountsByType(type: String?): List<DiscountReward> {
        val rewards: MutableList<DiscountReward> =
            ArrayList()
        if (!TwineUtils.isNullOrEmpty(discounts)) {
            for (reward in discounts!!) {
                if (type != null && type == reward.type) {
                    rewards.add(reward)
                }
            }
        }
        return rewards
    }

    /**
     * Case-insensitive match against UNLOCKED_FANS_TYPE_COIN only.
     */
    val isUnlockedByCoin: Boolean
        get() = UNLOCKED_FANS_TYPE_COIN.equals(unlockedFansPaymentType, true)

    fun hasViewedMeToUnlockRemaining(): Boolean {
        return remainingViewedMeToUnlockToday > 0
    }

    /**
     * Empty or null gives false. The string is parsed with a millisecond pattern that differs from
     * the one used for the power account, and an end time equal to now counts as inactive.
     */
    val isFansUnlockActive: Boolean
        get() {
            if (TextUtils.isEmpty(unlockedFansUntil)) {
                return false
            }
            val date = DateTimeUtil.parseDate(unlockedFansUntil!!, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val now = Date()
            return now.before(date)
        }

    fun hasFansToUnlockRemaining(): Boolean {
        return remainingFansToUnlockToday > 0
    }

    fun hasSayHiRemaining(): Boolean {
        return remainingSayHiToSendToday > 0
    }

    /**
     * Returns true for every user, whatever the user's state.
     */
    val isAlwaysAllowed_deperate: Boolean
        get() = true

    companion object {
        /**
         * Username length bounds, given as a number of characters.
         */
        const val MIN_USERNAME_LENGTH : Int = 3
        const val MAX_USERNAME_LENGTH : Int = 40
        /**
         * Matches a whole name made only of Unicode letters, spaces, hyphens and apostrophes; an
         * empty name does not match because of the +.
         */
        const val USERNAME_REGEX: String = "^[\\p{L}\\ \\-\\']+$"
        /**
         * Matches any single character outside that set, so it can find or strip offending
         * characters.
         */
        const val USERNAME_REGEX_NOT_ALLOW: String = "[^\\p{L}\\ \\-\\']"

        const val MAX_MEDIAS = 9
        const val MIN_AGE = 18
        const val MAX_AGE = 99

        //fans unlock
        const val UNLOCKED_FANS_TYPE_COIN = "coin"
        /**
         * Only the coin type is tested in this class, by isUnlockedByCoin.
         */
        const val UNLOCKED_FANS_TYPE_PA = "pa"
        /**
         * Status strings are compared with userStatus ignoring case.
         */
        const val USER_SCAMMED_STATUS = "scammed"
        const val USER_BANNED_STATUS = "banned"
        const val USER_SPAMMER_STATUS = "spammer"
        const val HEIGHT_CM = "cm"
        const val HEIGHT_INCHES = "inches"

        /**
         * Compared, ignoring case, with genderInfo and lookingForInfo values in
         * isFemaleSeekingMen.
         */
        const val FEMALE = "female"
        const val MALE = "male"
        const val BOTH = "both"
    }
}
