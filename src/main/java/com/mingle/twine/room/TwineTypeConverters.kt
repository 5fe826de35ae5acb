/*
 * Maps the app's model objects, lists and maps to single text columns for Room, and back again.
 * Each field type has a pair of methods: Room calls the from-method when writing a row and the
 * to-method when reading one. Room picks a pair by matching the declared parameter and return
 * types exactly. Most pairs go through GsonConverter, while int arrays and a few model types use
 * dedicated converter classes. Stored text is read back only through the matching to-method, so
 * both methods of a pair must keep one format; changing either one changes how rows already on
 * disk are parsed.
 */
package com.mingle.twine.room

import androidx.collection.ArrayMap
import androidx.room.TypeConverter
import com.mingle.global.model.response.S3PreSignedPost
import com.mingle.twine.models.ABTest
import com.mingle.twine.models.ChannelSettings
import com.mingle.twine.models.CreditProduct
import com.mingle.twine.models.DiscountReward
import com.mingle.twine.models.InteractionInfo
import com.mingle.twine.models.Notification
import com.mingle.twine.models.PhotoSetting
import com.mingle.twine.models.SaleEventCampaign
import com.mingle.twine.models.ScreenViewTracking
import com.mingle.twine.models.TestModeInfo
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.models.UserQuestionAnswer
import com.mingle.twine.models.UserSetting
import com.mingle.twine.models.UserTag
import com.mingle.twine.models.UserVideo
import com.mingle.twine.models.VerificationResult
import com.mingle.twine.models.WarningInfo
import com.mingle.twine.models.converters.ArrayIntegerConverter
import com.mingle.twine.models.converters.ArrayListDiscountRewardConverter
import com.mingle.twine.models.converters.ArrayListUserVideoConverter
import com.mingle.twine.models.converters.GsonConverter
import com.mingle.twine.models.converters.NotificationInfoConverter
import com.mingle.twine.models.converters.VerificationResultConverter

/**
 * The converters of TwineRoomDatabase: int arrays are stored as comma-separated text, everything
 * else as JSON text.
 */
class TwineTypeConverters {
    /**
     * The converter is held per instance, so every call on one TwineTypeConverters object reuses
     * the same ArrayIntegerConverter. The class has only a no-argument constructor, which Room can
     * use to create it.
     */
    private val intArrayConverter = ArrayIntegerConverter()

    /**
     * IntArray is a different Kotlin type from ArrayList<Int>, so Room keeps this pair and the
     * JSON list pair below apart. A column declared as one type is never read with the other
     * type's format.
     */
    @TypeConverter
    fun fromIntArray(array: IntArray?): String? = intArrayConverter.toCsvString(array)

    @TypeConverter
    fun toIntArray(value: String?): IntArray? = intArrayConverter.fromCsvString(value)

    /**
     * The reading side calls fromJson without an explicit type argument, so Kotlin infers it from
     * the declared return type. Changing a to-method's return type therefore changes what the
     * stored JSON is parsed into.
     */
    @TypeConverter
    fun fromIntegerList(list: ArrayList<Int>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toIntegerList(value: String?): ArrayList<Int>? = GsonConverter.fromJson(value)

    /**
     * Keys and values are both Int, and the map goes through the same generic JSON path as the
     * lists. The ArrayMap return type of toIntegerMap is the target type inferred for fromJson.
     */
    @TypeConverter
    fun fromIntegerMap(map: ArrayMap<Int, Int>?): String? = GsonConverter.toJson(map)

    @TypeConverter
    fun toIntegerMap(value: String?): ArrayMap<Int, Int>? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromStringList(list: ArrayList<String>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toStringList(value: String?): ArrayList<String>? = GsonConverter.fromJson(value)

    /**
     * A single UserPhoto and an ArrayList<UserPhoto> are separate types to Room, so each needs its
     * own pair even though both are stored as JSON text.
     */
    @TypeConverter
    fun fromUserPhoto(photo: UserPhoto?): String? = GsonConverter.toJson(photo)

    @TypeConverter
    fun toUserPhoto(value: String?): UserPhoto? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromUserPhotoList(list: ArrayList<UserPhoto>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toUserPhotoList(value: String?): ArrayList<UserPhoto>? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromUserVideo(video: UserVideo?): String? = GsonConverter.toJson(video)

    @TypeConverter
    fun toUserVideo(value: String?): UserVideo? = GsonConverter.fromJson(value)

    /**
     * Unlike the single UserVideo above, the list goes through ArrayListUserVideoConverter rather
     * than GsonConverter, so its stored text follows that helper's format. Both directions must
     * stay on that same helper.
     */
    @TypeConverter
    fun fromUserVideoList(list: ArrayList<UserVideo>?): String? = ArrayListUserVideoConverter.userVideosToJson(list)

    @TypeConverter
    fun toUserVideoList(value: String?): ArrayList<UserVideo>? = ArrayListUserVideoConverter.fromUserVideoString(value)

    @TypeConverter
    fun fromUserTagList(list: ArrayList<UserTag>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toUserTagList(value: String?): ArrayList<UserTag>? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromUserQuestionAnswerList(list: ArrayList<UserQuestionAnswer>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toUserQuestionAnswerList(value: String?): ArrayList<UserQuestionAnswer>? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromUserProfileProperty(property: UserProfileProperty?): String? = GsonConverter.toJson(property)

    @TypeConverter
    fun toUserProfileProperty(value: String?): UserProfileProperty? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromUserProfilePropertyList(list: ArrayList<UserProfileProperty>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toUserProfilePropertyList(value: String?): ArrayList<UserProfileProperty>? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromChannelSettings(settings: ChannelSettings?): String? = GsonConverter.toJson(settings)

    @TypeConverter
    fun toChannelSettings(value: String?): ChannelSettings? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromUserSetting(setting: UserSetting?): String? = GsonConverter.toJson(setting)

    @TypeConverter
    fun toUserSetting(value: String?): UserSetting? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromCreditProduct(product: CreditProduct?): String? = GsonConverter.toJson(product)

    @TypeConverter
    fun toCreditProduct(value: String?): CreditProduct? = GsonConverter.fromJson(value)

    /**
     * DiscountReward lists also use a dedicated helper. Writing with one helper and reading with
     * another would pair two unrelated formats.
     */
    @TypeConverter
    fun fromDiscountRewardList(list: ArrayList<DiscountReward>?): String? = ArrayListDiscountRewardConverter.discountRewardsToJson(list)

    @TypeConverter
    fun toDiscountRewardList(value: String?): ArrayList<DiscountReward>? = ArrayListDiscountRewardConverter.fromDiscountRewardsString(value)

    /**
     * VerificationResult is converted through its own converter class in both directions rather
     * than through GsonConverter.
     */
    @TypeConverter
    fun fromVerificationResult(result: VerificationResult?): String? = VerificationResultConverter.verificationResultToJson(result)

    @TypeConverter
    fun toVerificationResult(value: String?): VerificationResult? = VerificationResultConverter.fromVerificationResultStr(value)

    @TypeConverter
    fun fromABTest(abTest: ABTest?): String? = GsonConverter.toJson(abTest)

    @TypeConverter
    fun toABTest(value: String?): ABTest? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromPhotoSetting(setting: PhotoSetting?): String? = GsonConverter.toJson(setting)

    @TypeConverter
    fun toPhotoSetting(value: String?): PhotoSetting? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromScreenViewTracking(tracking: ScreenViewTracking?): String? = GsonConverter.toJson(tracking)

    @TypeConverter
    fun toScreenViewTracking(value: String?): ScreenViewTracking? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromSaleEventCampaign(campaign: SaleEventCampaign?): String? = GsonConverter.toJson(campaign)

    @TypeConverter
    fun toSaleEventCampaign(value: String?): SaleEventCampaign? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromWarningInfo(info: WarningInfo?): String? = GsonConverter.toJson(info)

    @TypeConverter
    fun toWarningInfo(value: String?): WarningInfo? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromTestModeInfo(info: TestModeInfo?): String? = GsonConverter.toJson(info)

    @TypeConverter
    fun toTestModeInfo(value: String?): TestModeInfo? = GsonConverter.fromJson(value)

    @TypeConverter
    fun fromInteractionInfo(info: InteractionInfo?): String? = GsonConverter.toJson(info)

    @TypeConverter
    fun toInteractionInfo(value: String?): InteractionInfo? = GsonConverter.fromJson(value)

    /**
     * S3PreSignedPost comes from a different package than the twine models, but it is stored like
     * the other lists, as one JSON text for the whole list.
     */
    @TypeConverter
    fun fromS3PreSignedPostList(list: ArrayList<S3PreSignedPost>?): String? = GsonConverter.toJson(list)

    @TypeConverter
    fun toS3PreSignedPostList(value: String?): ArrayList<S3PreSignedPost>? = GsonConverter.fromJson(value)

    /**
     * Only the nested Notification.NotificationInfo type is converted here, not Notification
     * itself, and NotificationInfoConverter is used in both directions.
     */
    @TypeConverter
    fun fromNotificationInfo(info: Notification.NotificationInfo?): String? = NotificationInfoConverter.notificationInfoToJson(info)

    /**
     * Every method takes and returns a nullable value and hands it straight to its helper, so the
     * result for a null input or a null column is whatever that helper returns.
     */
    @TypeConverter
    fun toNotificationInfo(value: String?): Notification.NotificationInfo? = NotificationInfoConverter.fromNotificationInfoString(value)
}
