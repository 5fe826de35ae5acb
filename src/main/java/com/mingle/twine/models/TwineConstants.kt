/*
 * Gathers app-wide constants: request parameter names, intent extra keys, format strings, photo
 * size bounds, push payload keys and time units in milliseconds. Two maps turn server gender codes
 * into string resource IDs. The location refresh interval depends on BuildConfig.DEV_MODE and is
 * read through getRefreshLocationTime.
 */
package com.mingle.twine.models

import com.mingle.DutchCupid.R
import com.mingle.twine.BuildConfig

object TwineConstants {

    /**
     * A String.format pattern that takes two string arguments; the first is placed before
     * "/info/".
     */
    const val FAQ_LINK = "%s/info/%s/faq"
    const val SECOND = 1000L
    /**
     * MINUTE is declared further down, but it is a const and gets inlined, so this works. Release
     * builds use 60 × 60,000 = 3,600,000 ms (one hour); dev builds use 10 × 1,000 = 10,000 ms.
     */
    private val refreshLocationTime =
        if (BuildConfig.DEV_MODE) 10L * SECOND else 60L * MINUTE // 10 secounds for Dev

    /**
     * Plural labels ("men", "women") for the looking-for choice. genderMap holds the singular
     * forms. A key not in the map returns null.
     */
    val genderLookingForMap =
        hashMapOf(
            "male" to R.string.tw_gender_men,
            "female" to R.string.tw_gender_women,
            "both" to R.string.tw_gender_both
        )
    const val DEFAULT_VIDEO_EXTENSION = ".mp4"
    const val DEFAULT_PHOTO_EXTENSION = ".jpg"
    val genderMap: HashMap<String, Int> =
        hashMapOf(
            "male" to R.string.tw_gender_man,
            "female" to R.string.tw_gender_woman,
            "both" to R.string.tw_gender_both
        )
    /**
     * Wraps the formatted content in an HTML page with white body text.
     */
    const val GDPR_HTML_FORMAT =
        "<html><head><style type=\"text/css\">body{color: #ffffff}</style></head><body>%s</body></html>"
    /**
     * Two integers, for example 3 and 10, become "3/10".
     */
    const val MEDIA_PAGE_FORMAT = "%d/%d"
    /**
     * %% gives a literal percent sign, so 45 becomes "45%".
     */
    const val PERCENT_PROGRESS_FORMAT = "%d%%"
    const val CHECK_MATCHED_PARAM = "check_matched"
    const val CHECK_UNLOCK_VIEWED_ME_VISIBLE = "check_unlock_who_viewed_me_visible"
    const val STARTING_AFTER_PARAM = "starting_after"
    const val RECEIVER_ID_PARAM = "receiver_id"
    const val INTERACTION_INFO_PARAM = "interaction_info"
    const val PARAM_LIKE_SOURCE = "like_source"
    const val PARAM_LIKE_HI_TRACKING_SCREEN = "screen"
    /**
     * 600 ms.
     */
    const val CLICK_VIEW_THRESHOLD = 600L // 0.6 Second
    const val PARAM_LIKE_HI_TRACKING_VIDEO_ID = "video_id"
    const val LIKE_SOURCE_LIKE = "like"
    const val LIKE_SOURCE_ENCOUNTER = "encounter_like"
    const val LIKE_SOURCE_HOT_PICK = "hot_pick"
    const val PARAM_LOAD_SALE_EVENT_CAMPAIGN = "load_campaign"
    const val PAGE_KEY_PARAM = "page"
    const val PARAM_FILE = "file"
    const val DEFAULT_SHOW_FILTER_COUNTRY = "default_show_filter_country"
    const val DURATION_PARAM = "duration"
    const val PARAM_TIMEZONE = "timezone"
    const val PARAM_CHARM_OPTION = "charm_option"
    const val FEEDBACK_TYPE = "feedback_type"
    const val FEEDBACK_TYPE_DEFAULT = 0
    const val FEEDBACK_TYPE_DELETE_ACCOUNT = 1
    const val PARAM_LOAD_WHO_VIEWED_ME_COUNT = "load_who_viewed_me_count"
    const val PARAM_LOAD_MY_FANS_COUNT = "load_my_fans_count"
    const val PARAM_KEYWORDS = "keywords"
    const val PARAM_SUPPORT_ON_OFF_UNLOCK_FANS_BY_COIN = "support_on_off_unlocked_fans_by_coin"
    const val PARAM_SUPPORT_RANDOM_SAMPLE_PHOTO = "support_random_sample_photo"
    const val EXTRA_LATITUDE = "EXTRA_LATITUDE"
    const val EXTRA_LONGITUDE = "EXTRA_LONGITUDE"
    const val EXTRA_IS_MOCK_LOCATION = "EXTRA_IS_MOCK_LOCATION"
    /**
     * A relative path that takes two %s values.
     */
    const val PLUS_POLICY_URL =
        "/info/%s/subscription?device_type=android_phone&rich_package=true&language_preference=%s"
    const val RICH_PACKAGE_TYPE_PA = "pa"
    const val RICH_PACKAGE_TYPE_COIN = "coin"
    const val IS_RATING_APP = "is_rating_app"
    const val MAX_TIME_DISPLAY_SAY_HI_CONFIRM_DIALOG = 1
    /**
     * MINUTE = 60,000 ms, HOUR = 3,600,000 ms and DAY = 86,400,000 ms.
     */
    const val MINUTE = 60L * SECOND
    const val HOUR = 60L * MINUTE
    const val DAY = 24L * HOUR

    /**
     * 60 × 86,400,000 = 5,184,000,000 ms. This is larger than Int can hold and only fits because
     * DAY is a Long.
     */
    const val OUT_DATE_USER_TIME = DAY * 60 // 60 day

    //Image size
    const val MIN_PHOTO_WIDTH = 1080
    /**
     * Minimum size 1080×1620 and maximum 1080×1920. The minimum and maximum widths are equal, so
     * only the height may vary.
     */
    const val MIN_PHOTO_HEIGHT = 1620
    const val MAX_PHOTO_WIDTH = 1080
    const val MAX_PHOTO_HEIGHT = 1920

    //GCM
    const val GCM_MESSAGE_TYPE = "n_type"
    const val GCM_MESSAGE = "message"
    const val GCM_CONVERSATION_ID = "conversation_id"
    const val GCM_CONVERSATION_COUNT = "notification_count"
    const val GCM_MEDIA_URL = "media-url"

    /**
     * Returns the interval fixed when the object was first initialised.
     */
    fun getRefreshLocationTime(): Long {
        return refreshLocationTime
    }
}
