/*
 * Holds channel-wide settings parsed by Gson from JSON keys and stored as a Room entity keyed by
 * id. They cover credit rules, age range, country lists, the option lists offered for profile
 * fields, report reasons, height bounds, ad timing and caps, and feature switches. Many properties
 * have private setters, so outside code only reads them while Gson fills the fields by reflection;
 * the @JvmField ones stay writable. The four per-day limit counts stay private and are seen only
 * through the has...Limit checks.
 */
package com.mingle.twine.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.mingle.twine.net.SkipSerialisation
import java.io.Serializable
import kotlin.jvm.JvmField

@SkipSerialisation
@Entity
class ChannelSettings : Serializable {
    @JvmField
    @SerializedName("get_credit_rules")
    var getCreditRules: CreditRules? = null

    @JvmField
    @SerializedName("spend_credit_rules")
    var spendCreditRules: SpendCreditRules? = null

    @JvmField
    @SerializedName("age_range")
    var ageRange: String? = null

    /**
     * This list and limitedCountries are separate keys. Nothing in this class reconciles them or
     * checks one against the other.
     */
    @TypeConverters
    @JvmField
    @SerializedName("available_countries")
    var availableCountries: ArrayList<String>? = null

    /**
     * This JSON key is camelCase, unlike the snake_case keys of the other properties, so renaming
     * it to match them would stop it being read.
     */
    @SerializedName("limitedCountries")
    @TypeConverters
    @JvmField
    var limitedCountries: ArrayList<String>? = null

    /**
     * Filled from the JSON key labels rather than a key that matches the property name.
     */
    @SerializedName("labels")
    @TypeConverters
    var availableTags: ArrayList<UserTag>? = null
        private set

    /**
     * Unlike the other option lists, this one and availableReligions start as empty lists instead
     * of null. Since the class has a no-arg constructor, an absent key leaves them empty.
     */
    @SerializedName("available_ethnicities")
    @TypeConverters
    val availableEthnicities: ArrayList<UserProfileProperty> = ArrayList()

    @SerializedName("available_religions")
    @TypeConverters
    val availableReligions: ArrayList<UserProfileProperty> = ArrayList()

    @TypeConverters
    @SerializedName("available_i_am_here_for")
    var availableIAmHereFor: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_marital_statuses")
    var availableMaritalStatuses: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_smokes")
    var availableSmokes: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_drinks")
    var availableDrinks: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_have_children")
    var availableHaveChildren: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_want_children")
    var availableWantChildren: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_education")
    var availableEducation: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_interests")
    var availableInterests: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_dietary_preferences")
    var availableDietaryPreferences: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_personality_types")
    var availablePersonalityTypes: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_favorite_pets")
    var availableFavoritePets: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_love_languages")
    var availableLoveLanguages: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_sleeping_habits")
    var availableSleepingHabits: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_exercises")
    var availableExercises: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_zodiac")
    var availableZodiac: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_body_types")
    var availableBodyTypes: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_gender_info")
    private var availableGenderInfo: ArrayList<UserProfileProperty>? = null

    @TypeConverters
    @SerializedName("available_looking_for_info")
    var availableLookingForInfo: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("available_questions_and_answers")
    var availableQuestionsAndAnswers: ArrayList<UserProfileProperty>? = null
        private set

    @TypeConverters
    @SerializedName("message_report_reasons")
    var messageReportReasons: ArrayList<ReportReason>? = null
        private set

    @TypeConverters
    @SerializedName("user_report_reasons")
    var userReportReasons: ArrayList<ReportReason>? = null
        private set

    /**
     * Height bounds come in two units, centimetres and inches, and each of the four stays 0 when
     * its key is missing.
     */
    @SerializedName("max_height_cm")
    var maxHeightCm: Int = 0
        private set

    @SerializedName("min_height_cm")
    var minHeightCm: Int = 0
        private set

    @SerializedName("max_height_inches")
    var maxHeightInches: Int = 0
        private set

    @SerializedName("min_height_inches")
    var minHeightInches: Int = 0
        private set

    /**
     * Room primary key. It has no SerializedName, so Gson maps it from a key named id; it defaults
     * to 0.
     */
    @PrimaryKey
    private var id: Int = 0

    @SerializedName("banner_ads_hours_after_registration")
    var bannerAdsHoursAfterRegistration: Int = 0
        private set

    /**
     * Distance choices for the feed filter, read as a list of integers; it stays null when the key
     * is absent.
     */
    @SerializedName("feed_filter_distances_my_country")
    @TypeConverters
    var feedFilterDistancesMyCountry: ArrayList<Int>? = null
        private set

    @JvmField
    @SerializedName("interstitial_ads_hours_after_registration")
    var interstitialAdsHoursAfterRegistration: Int = 0

    /**
     * This and the other three private daily limits are never returned as numbers; callers only
     * learn whether each one is positive.
     */
    @SerializedName("appodeal_direct_chat_limit_per_day")
    private var appodealDirectChatLimitPerDay: Int = 0

    @SerializedName("appodeal_unlock_who_viewed_me_limit_per_day")
    private var appodealUnlockViewedMeLimitPerDay: Int = 0

    @SerializedName("appodeal_unlock_fan_limit_per_day")
    private var appodealUnlockFanLimitPerDay: Int = 0

    /**
     * Filled from the charm limit key and read through hasSayHiLimit.
     */
    @SerializedName("appodeal_charm_limit_per_day")
    private var appodealSayHiLimitPerDay: Int = 0

    /**
     * The three ad switches default to false, so a response without these keys leaves those ad
     * types off.
     */
    @SerializedName("appodeal_interstitials_enabled")
    var isAppodealInterstitialsEnabled: Boolean = false
        private set

    @SerializedName("appodeal_native_enabled")
    var isAppodealNativeEnabled: Boolean = false
        private set

    @SerializedName("appodeal_banners_enabled")
    var isAppodealBannersEnabled: Boolean = false
        private set

    /**
     * Impression values for native ads in each screen; each stays 0 when its key is missing.
     */
    @SerializedName("appodeal_natives_inbox_message_impression")
    var appodealNativesInboxMessageImpression: Int = 0
        private set

    @SerializedName("appodeal_natives_inbox_hi_impression")
    var appodealNativesInboxHiImpression: Int = 0
        private set

    @SerializedName("appodeal_natives_profile_media_impression")
    private var appodealNativesProfileMediaImpression: Int = 0

    @SerializedName("appodeal_natives_meet_impression")
    var appodealNativesMeetImpression: Int = 0
        private set

    @SerializedName("appodeal_natives_my_fans_impression")
    var appodealNativesMyFansImpression: Int = 0
        private set

    @SerializedName("appodeal_natives_who_viewed_me_impression")
    var appodealNativesWhoViewedMeImpression: Int = 0
        private set

    /**
     * Set from the flurry_enabled key; search by that key when tracing where tracking is switched.
     */
    @SerializedName("flurry_enabled")
    var isTrackingEnabled: Boolean = false
        private set

    /**
     * The interstitial pacing values are plain integers with no range checks here, and they
     * default to 0.
     */
    @JvmField
    @SerializedName("interstitial_ads_page_views_before_display")
    var interstitialAdsPageViewsBeforeDisplay: Int = 0

    @JvmField
    @SerializedName("interstitial_ads_interval_hours_of_displays")
    var interstitialAdsIntervalHoursOfDisplays: Int = 0

    @JvmField
    @SerializedName("reward_upgrade_ad_hours_after_registration")
    var rewardUpgradeAdHoursAfterRegistration: Int = 0

    @TypeConverters
    @SerializedName("review_prompt_show_after_minutes")
    private var reviewPromptShowAfterMinutes: ArrayList<Int>? = null

    @JvmField
    @SerializedName("swipe_card_session_cap")
    var swipeCardSessionCap: Int = 0

    @JvmField
    @SerializedName("swipe_card_frequency")
    var swipeCardFrequency: Int = 0

    /**
     * The companion's CHAT_TYPE_PA and CHAT_ALL_USER hold the two strings named for this field.
     * Nothing here checks the value, so any other string or null is stored as is.
     */
    @JvmField
    @SerializedName("free_chat_type")
    var directChatType: String? = null

    @JvmField
    @SerializedName("warning_popup_settings")
    @TypeConverters
    var warningPopupSettings: ArrayList<Int>? = null

    @SerializedName("force_primary_media_to_like")
    var isForcePrimaryMediaToLike: Boolean = false
        private set

    @SerializedName("allow_to_logout_when_verifying_photo")
    var isAllowToLogoutWhenVerifyingPhoto: Boolean = false
        private set

    @SerializedName("allow_to_delete_account_when_verifying_photo")
    var isAllowToDeleteAccountWhenVerifyingPhoto: Boolean = false
        private set

    @SerializedName("allow_to_delete_account_if_user_has_been_banned")
    var isAllowToDeleteAccountIfUserHasBeenBanned: Boolean = false
        private set

    @SerializedName("unlock_who_viewed_me_enabled")
    var isWhoViewedMeEnabled: Boolean = false
        private set

    /**
     * The occupation and about-you keys feed isProfessionPrompt and isAboutMePrompt, whose names
     * differ from their keys.
     */
    @SerializedName("occupation_prompt")
    var isProfessionPrompt: Boolean = false
        private set

    @SerializedName("about_you_prompt")
    var isAboutMePrompt: Boolean = false
        private set

    @SerializedName("education_prompt")
    var isEducationPrompt: Boolean = false
        private set

    @SerializedName("about_me_generator_enabled")
    var isAboutMeGeneratorEnabled: Boolean = false
        private set

    @SerializedName("icebreaker_generator_enabled")
    var isIcebreakerGeneratorEnabled: Boolean = false
        private set

    /**
     * True only for a positive limit. For example, a JSON value of 3 gives true, while 0 (the
     * default when the key is absent) or any negative value gives false.
     */
    fun hasDirectChatLimit(): Boolean {
        return appodealDirectChatLimitPerDay > 0
    }

    fun hasUnlockViewedMeLimit(): Boolean {
        return appodealUnlockViewedMeLimitPerDay > 0
    }

    /**
     * Uses the same positive-only rule as the other limit checks.
     */
    fun hasUnlockFanLimit(): Boolean {
        return appodealUnlockFanLimitPerDay > 0
    }

    fun hasSayHiLimit(): Boolean {
        return appodealSayHiLimitPerDay > 0
    }


    /**
     * String values that directChatType is compared against.
     */
    companion object {
        const val CHAT_TYPE_PA: String = "power_account_only"
        const val CHAT_ALL_USER: String = "all_users"
    }
}
