/*
 * Room data access for the tables of TwineRoomDatabase, built from one RoomDatabase handle. The
 * constructor prepares the insertion and deletion adapters and the reusable fixed statements. The
 * DAO methods acquire those statements, run them inside begin and end transaction pairs, and
 * release them. Reads acquire a pooled query, open a cursor and map each row with a private __read
 * helper. The helpers use the shared TwineTypeConverters to turn stored text columns back into
 * nested objects. Two reads are lazy: the Single results and the LiveData keep their query until
 * the callable is collected.
 */
package com.mingle.twine.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.FileUploadData;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the tables of TwineRoomDatabase. Every write runs in its own transaction,
 * every read maps columns by name, and values always reach SQLite as bound arguments.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TwineDao_Impl implements TwineDao {
    // Every statement, transaction, cursor and invalidation tracker used here comes from this one
    // database handle.
    private final RoomDatabase __db;

    // Holds the INSERT OR REPLACE statement for the user table and how to bind a User into it.
    // Used by saveUser.
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

    // Shared by saveFeedUser and insertAll, so single and bulk saves write the same 55 columns in
    // the same order.
    private final EntityInsertionAdapter<FeedUser> __insertionAdapterOfFeedUser;

    // Shared by saveCharm and saveCharms.
    private final EntityInsertionAdapter<Charm> __insertionAdapterOfCharm;

    // Used by saveFileUpload. Its counterpart, the deletion adapter, keys on the same filename
    // column.
    private final EntityInsertionAdapter<FileUploadData> __insertionAdapterOfFileUploadData;

    // Its bind keeps the raw id, so the SQL decides between a new row and a replacement. Used by
    // insertNotification.
    private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;

    // Used only by deleteFileUpload. It binds just the filename.
    private final EntityDeletionOrUpdateAdapter<FileUploadData> __deletionAdapterOfFileUploadData;

    // One instance serves all five tables. Each bind turns nested objects and lists into text, and
    // each __read method turns that text back, so both directions must use the same converter
    // pair.
    private final TwineTypeConverters __twineTypeConverters = new TwineTypeConverters();

    // Holds DELETE FROM feed_user. It takes no arguments, so one compiled statement can be reused
    // across calls.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllFeedUsers;

    // Takes one argument, the notification id.
    private final SharedSQLiteStatement __preparedStmtOfMarkNotificationRead;

    // Takes one argument, the notification id.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // Takes one argument, the groupId. It removes every row of that group.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupId;

    // Takes one argument, the cutoff time.
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    // Only builds the adapter and statement objects, each with its SQL text. Nothing touches the
    // database here. Each statement is compiled on its first acquire and handed back for reuse on
    // release.
    public TwineDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // User has the widest row of the five tables: 110 columns, each with one placeholder.
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            protected String createQuery() {
                // REPLACE on the id key: saving the user again overwrites the whole stored row.
                return "INSERT OR REPLACE INTO `user` (`id`,`googleUserId`,`name`,`email`,`aboutMe`,`profession`,`primaryVideoId`,`primaryPhotoId`,`createdAt`,`deviceId`,`authToken`,`mainAuthToken`,`yearOfBirth`,`inboxUserId`,`blockedUserIds`,`userStatus`,`photos`,`videos`,`channelSetting`,`userSetting`,`credits`,`myFansCount`,`whoViewedMeCount`,`unlockedFansPaymentType`,`unlockedFansUntil`,`remainingFansToUnlockToday`,`remainingViewedMeToUnlockToday`,`remainingSayHiToSendToday`,`branchioUrl`,`religion`,`isFeedSearchHidden`,`isLifetimePowerAccount`,`powerAccountActiveUntil`,`nextPowerAccountRenewableTimeUtc`,`isUploadVideoBonusClaimed`,`isInviteFriendBonusClaimed`,`mainDeviceId`,`canLogout`,`labelIds`,`tags`,`isDeleteAllTags`,`lookingForMinAge`,`lookingForMaxAge`,`lookingForDistance`,`lookingForCountries`,`lookingGlobally`,`countryCode`,`location`,`isFeedIgnoreLimitedCountries`,`defaultRichPackage`,`languagesIKnow`,`questionsAndAnswers`,`genderInfo`,`gender`,`lookingForInfo`,`lookingFor`,`height`,`heightInches`,`heightCm`,`unitsOfHeight`,`bodyType`,`maritalStatus`,`haveChildren`,`wantChildren`,`smoke`,`drink`,`zodiac`,`personalityType`,`exercise`,`dietaryPreference`,`sleepingHabit`,`educationDegree`,`education`,`iAmHereFor`,`loveLanguages`,`favoritePets`,`ethnicitiesInfo`,`ethnicities`,`interests`,`aboutMeSuggestions`,`icebreakerSuggestions`,`nextVideoRewardableTimeUtc`,`nextSurveyRewardableTimeUtc`,`languagePreference`,`abTest`,`discounts`,`isTestModeEnabled`,`isVerified`,`verificationResult`,`samplePhotoUrl`,`photoSetting`,`screenViewTracking`,`saleEventCampaign`,`dailyCoinsLoginBonus`,`preventUploadingMediaUntil`,`warningInfo`,`paidAmount`,`abGroup`,`isEncounterZodiacEnabled`,`isEncounterPersonalityEnabled`,`unreadCharmsCount`,`sayHiCountMap`,`matchIds`,`flagIds`,`remindedUserIds`,`isLoadSaleEventCampaign`,`isLoadMyFansCount`,`isLoadWhoViewedMeCount`,`isSupportOnOffUnlockFansByCoin`,`isSupportRandomSamplePhoto`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder i takes the i-th column of the INSERT list, from id at 1 to
            // isSupportRandomSamplePhoto at 110. A new column needs its name in the list, one more
            // question mark, and a bind at the matching index. Miss any of these and later values
            // shift into the wrong columns, or the statement fails for a missing or extra
            // argument.
            @Override
            protected void bind(SupportSQLiteStatement stmt, User value) {
                // id is a primitive int, so it is always bound and can never be NULL.
                stmt.bindLong(1, value.id);
                // The nullable strings all follow this shape: a null field is bound as SQL NULL,
                // and the reader turns NULL back into null.
                if (value.getGoogleUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGoogleUserId());
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }
                if (value.aboutMe == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.aboutMe);
                }
                if (value.profession == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.profession);
                }
                // Primitive ints are bound straight away, so a missing id is stored as whatever
                // the field holds, 0 by default, never as NULL.
                stmt.bindLong(7, value.primaryVideoId);
                stmt.bindLong(8, value.primaryPhotoId);
                if (value.createdAt == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.createdAt);
                }
                if (value.deviceId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.deviceId);
                }
                if (value.authToken == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.authToken);
                }
                if (value.mainAuthToken == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.mainAuthToken);
                }
                // yearOfBirth and inboxUserId are primitive ints and are stored as their values,
                // with 0 for an unset field.
                stmt.bindLong(13, value.yearOfBirth);
                stmt.bindLong(14, value.inboxUserId);
                // The int array is stored as converter text. If the converter returns null, the
                // column is NULL. The reader rejects a null array for this column, so what is
                // stored here must convert back to a non-null int[].
                final String _tmpblockedUserIds = __twineTypeConverters.fromIntArray(value.blockedUserIds);
                if (_tmpblockedUserIds == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmpblockedUserIds);
                }
                if (value.userStatus == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.userStatus);
                }
                // Photos and videos are whole lists kept as text in one column each, so changing
                // one photo means writing the entire list again.
                final String _tmpphotos = __twineTypeConverters.fromUserPhotoList(value.photos);
                if (_tmpphotos == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmpphotos);
                }
                final String _tmpvideos = __twineTypeConverters.fromUserVideoList(value.videos);
                if (_tmpvideos == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmpvideos);
                }
                // Nested settings objects are stored as text through their own converter pairs,
                // toChannelSettings and toUserSetting, on the way back.
                final String _tmpchannelSetting = __twineTypeConverters.fromChannelSettings(value.channelSetting);
                if (_tmpchannelSetting == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, _tmpchannelSetting);
                }
                final String _tmpuserSetting = __twineTypeConverters.fromUserSetting(value.userSetting);
                if (_tmpuserSetting == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, _tmpuserSetting);
                }
                // The three counters are primitive ints, stored as numbers with no null case.
                stmt.bindLong(21, value.credits);
                stmt.bindLong(22, value.myFansCount);
                stmt.bindLong(23, value.whoViewedMeCount);
                if (value.unlockedFansPaymentType == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.unlockedFansPaymentType);
                }
                if (value.unlockedFansUntil == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.unlockedFansUntil);
                }
                // The daily remaining counts are stored as given. Nothing here resets them by
                // date.
                stmt.bindLong(26, value.remainingFansToUnlockToday);
                stmt.bindLong(27, value.remainingViewedMeToUnlockToday);
                stmt.bindLong(28, value.remainingSayHiToSendToday);
                if (value.branchioUrl == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.branchioUrl);
                }
                if (value.religion == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.religion);
                }
                // Booleans are stored as 1 or 0. The reader maps any non-zero value back to true.
                final int _tmpisFeedSearchHidden = value.isFeedSearchHidden() ? 1 : 0;
                stmt.bindLong(31, _tmpisFeedSearchHidden);
                final int _tmpisLifetimePowerAccount = value.isLifetimePowerAccount() ? 1 : 0;
                stmt.bindLong(32, _tmpisLifetimePowerAccount);
                if (value.powerAccountActiveUntil == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.powerAccountActiveUntil);
                }
                if (value.nextPowerAccountRenewableTimeUtc == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.nextPowerAccountRenewableTimeUtc);
                }
                final int _tmpisUploadVideoBonusClaimed = value.isUploadVideoBonusClaimed() ? 1 : 0;
                stmt.bindLong(35, _tmpisUploadVideoBonusClaimed);
                final int _tmpisInviteFriendBonusClaimed = value.isInviteFriendBonusClaimed() ? 1 : 0;
                stmt.bindLong(36, _tmpisInviteFriendBonusClaimed);
                if (value.mainDeviceId == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.mainDeviceId);
                }
                // canLogout is read straight from the field, while most flags go through an is...
                // getter. On read it is set back directly, not through a setter.
                final int _tmpcanLogout = value.canLogout ? 1 : 0;
                stmt.bindLong(38, _tmpcanLogout);
                // labelIds uses the same int-array converter as blockedUserIds, but the reader
                // accepts null for this column.
                final String _tmplabelIds = __twineTypeConverters.fromIntArray(value.labelIds);
                if (_tmplabelIds == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, _tmplabelIds);
                }
                final String _tmptags = __twineTypeConverters.fromUserTagList(value.tags);
                if (_tmptags == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, _tmptags);
                }
                final int _tmpisDeleteAllTags = value.isDeleteAllTags() ? 1 : 0;
                stmt.bindLong(41, _tmpisDeleteAllTags);
                // The boxed Integer is checked first, so null becomes SQL NULL. Otherwise it is
                // unboxed, for example 18 binds as 18. Without the check, unboxing null would
                // throw.
                if (value.lookingForMinAge == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindLong(42, value.lookingForMinAge);
                }
                if (value.lookingForMaxAge == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindLong(43, value.lookingForMaxAge);
                }
                if (value.lookingForDistance == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindLong(44, value.lookingForDistance);
                }
                // Country lists are stored as one text value through the string-list converter.
                final String _tmplookingForCountries = __twineTypeConverters.fromStringList(value.lookingForCountries);
                if (_tmplookingForCountries == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, _tmplookingForCountries);
                }
                // Three states are kept. null stays NULL, true is stored as 1 and false as 0. The
                // reader maps NULL to null and anything else to value != 0, so an unset preference
                // never comes back as false.
                final Integer _tmplookingGlobally = value.lookingGlobally == null ? null : (value.lookingGlobally ? 1 : 0);
                if (_tmplookingGlobally == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindLong(46, _tmplookingGlobally);
                }
                // countryCode goes through a getter and setter pair rather than a field, on both
                // write and read.
                if (value.getCountryCode() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getCountryCode());
                }
                if (value.location == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.location);
                }
                final int _tmpisFeedIgnoreLimitedCountries = value.isFeedIgnoreLimitedCountries() ? 1 : 0;
                stmt.bindLong(49, _tmpisFeedIgnoreLimitedCountries);
                // A whole CreditProduct is stored as text. toCreditProduct rebuilds it on read.
                final String _tmpdefaultRichPackage = __twineTypeConverters.fromCreditProduct(value.defaultRichPackage);
                if (_tmpdefaultRichPackage == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, _tmpdefaultRichPackage);
                }
                final String _tmplanguagesIKnow = __twineTypeConverters.fromStringList(value.languagesIKnow);
                if (_tmplanguagesIKnow == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, _tmplanguagesIKnow);
                }
                final String _tmpquestionsAndAnswers = __twineTypeConverters.fromUserQuestionAnswerList(value.questionsAndAnswers);
                if (_tmpquestionsAndAnswers == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, _tmpquestionsAndAnswers);
                }
                // genderInfo is a profile-property object stored as text, next to the plain gender
                // string in column 54. Both are written and read on their own.
                final String _tmpgenderInfo = __twineTypeConverters.fromUserProfileProperty(value.genderInfo);
                if (_tmpgenderInfo == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, _tmpgenderInfo);
                }
                if (value.gender == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.gender);
                }
                final String _tmplookingForInfo = __twineTypeConverters.fromUserProfileProperty(value.lookingForInfo);
                if (_tmplookingForInfo == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindString(55, _tmplookingForInfo);
                }
                if (value.lookingFor == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, value.lookingFor);
                }
                // The three heights are written as doubles but read back with getFloat, so the
                // stored value round-trips only to float precision.
                stmt.bindDouble(57, value.height);
                stmt.bindDouble(58, value.heightInches);
                stmt.bindDouble(59, value.heightCm);
                if (value.unitsOfHeight == null) {
                    stmt.bindNull(60);
                } else {
                    stmt.bindString(60, value.unitsOfHeight);
                }
                // From here to educationDegree, each profile-property field uses the same
                // converter pair: fromUserProfileProperty here and toUserProfileProperty in
                // __readUser.
                final String _tmpbodyType = __twineTypeConverters.fromUserProfileProperty(value.bodyType);
                if (_tmpbodyType == null) {
                    stmt.bindNull(61);
                } else {
                    stmt.bindString(61, _tmpbodyType);
                }
                final String _tmpmaritalStatus = __twineTypeConverters.fromUserProfileProperty(value.maritalStatus);
                if (_tmpmaritalStatus == null) {
                    stmt.bindNull(62);
                } else {
                    stmt.bindString(62, _tmpmaritalStatus);
                }
                final String _tmphaveChildren = __twineTypeConverters.fromUserProfileProperty(value.haveChildren);
                if (_tmphaveChildren == null) {
                    stmt.bindNull(63);
                } else {
                    stmt.bindString(63, _tmphaveChildren);
                }
                final String _tmpwantChildren = __twineTypeConverters.fromUserProfileProperty(value.wantChildren);
                if (_tmpwantChildren == null) {
                    stmt.bindNull(64);
                } else {
                    stmt.bindString(64, _tmpwantChildren);
                }
                final String _tmpsmoke = __twineTypeConverters.fromUserProfileProperty(value.smoke);
                if (_tmpsmoke == null) {
                    stmt.bindNull(65);
                } else {
                    stmt.bindString(65, _tmpsmoke);
                }
                final String _tmpdrink = __twineTypeConverters.fromUserProfileProperty(value.drink);
                if (_tmpdrink == null) {
                    stmt.bindNull(66);
                } else {
                    stmt.bindString(66, _tmpdrink);
                }
                final String _tmpzodiac = __twineTypeConverters.fromUserProfileProperty(value.zodiac);
                if (_tmpzodiac == null) {
                    stmt.bindNull(67);
                } else {
                    stmt.bindString(67, _tmpzodiac);
                }
                final String _tmppersonalityType = __twineTypeConverters.fromUserProfileProperty(value.personalityType);
                if (_tmppersonalityType == null) {
                    stmt.bindNull(68);
                } else {
                    stmt.bindString(68, _tmppersonalityType);
                }
                final String _tmpexercise = __twineTypeConverters.fromUserProfileProperty(value.exercise);
                if (_tmpexercise == null) {
                    stmt.bindNull(69);
                } else {
                    stmt.bindString(69, _tmpexercise);
                }
                final String _tmpdietaryPreference = __twineTypeConverters.fromUserProfileProperty(value.dietaryPreference);
                if (_tmpdietaryPreference == null) {
                    stmt.bindNull(70);
                } else {
                    stmt.bindString(70, _tmpdietaryPreference);
                }
                final String _tmpsleepingHabit = __twineTypeConverters.fromUserProfileProperty(value.sleepingHabit);
                if (_tmpsleepingHabit == null) {
                    stmt.bindNull(71);
                } else {
                    stmt.bindString(71, _tmpsleepingHabit);
                }
                final String _tmpeducationDegree = __twineTypeConverters.fromUserProfileProperty(value.educationDegree);
                if (_tmpeducationDegree == null) {
                    stmt.bindNull(72);
                } else {
                    stmt.bindString(72, _tmpeducationDegree);
                }
                if (value.education == null) {
                    stmt.bindNull(73);
                } else {
                    stmt.bindString(73, value.education);
                }
                // For User these four columns are profile-property lists. FeedUser keeps
                // same-named columns as plain string lists, so the converter pairs of the two
                // tables must not be swapped.
                final String _tmpiAmHereFor = __twineTypeConverters.fromUserProfilePropertyList(value.iAmHereFor);
                if (_tmpiAmHereFor == null) {
                    stmt.bindNull(74);
                } else {
                    stmt.bindString(74, _tmpiAmHereFor);
                }
                final String _tmploveLanguages = __twineTypeConverters.fromUserProfilePropertyList(value.loveLanguages);
                if (_tmploveLanguages == null) {
                    stmt.bindNull(75);
                } else {
                    stmt.bindString(75, _tmploveLanguages);
                }
                final String _tmpfavoritePets = __twineTypeConverters.fromUserProfilePropertyList(value.favoritePets);
                if (_tmpfavoritePets == null) {
                    stmt.bindNull(76);
                } else {
                    stmt.bindString(76, _tmpfavoritePets);
                }
                final String _tmpethnicitiesInfo = __twineTypeConverters.fromUserProfilePropertyList(value.ethnicitiesInfo);
                if (_tmpethnicitiesInfo == null) {
                    stmt.bindNull(77);
                } else {
                    stmt.bindString(77, _tmpethnicitiesInfo);
                }
                // ethnicities is a plain string list. The property list in column 77 is held
                // separately.
                final String _tmpethnicities = __twineTypeConverters.fromStringList(value.ethnicities);
                if (_tmpethnicities == null) {
                    stmt.bindNull(78);
                } else {
                    stmt.bindString(78, _tmpethnicities);
                }
                final String _tmpinterests = __twineTypeConverters.fromUserProfilePropertyList(value.interests);
                if (_tmpinterests == null) {
                    stmt.bindNull(79);
                } else {
                    stmt.bindString(79, _tmpinterests);
                }
                // The suggestion lists are stored as string lists, in the same format as
                // languagesIKnow.
                final String _tmpaboutMeSuggestions = __twineTypeConverters.fromStringList(value.aboutMeSuggestions);
                if (_tmpaboutMeSuggestions == null) {
                    stmt.bindNull(80);
                } else {
                    stmt.bindString(80, _tmpaboutMeSuggestions);
                }
                final String _tmpicebreakerSuggestions = __twineTypeConverters.fromStringList(value.icebreakerSuggestions);
                if (_tmpicebreakerSuggestions == null) {
                    stmt.bindNull(81);
                } else {
                    stmt.bindString(81, _tmpicebreakerSuggestions);
                }
                // Reward times are kept as the strings the server sent. They are not parsed here.
                if (value.nextVideoRewardableTimeUtc == null) {
                    stmt.bindNull(82);
                } else {
                    stmt.bindString(82, value.nextVideoRewardableTimeUtc);
                }
                if (value.nextSurveyRewardableTimeUtc == null) {
                    stmt.bindNull(83);
                } else {
                    stmt.bindString(83, value.nextSurveyRewardableTimeUtc);
                }
                if (value.languagePreference == null) {
                    stmt.bindNull(84);
                } else {
                    stmt.bindString(84, value.languagePreference);
                }
                // The A/B test object is stored as text. abGroup in column 98 is a separate plain
                // string.
                final String _tmpabTest = __twineTypeConverters.fromABTest(value.abTest);
                if (_tmpabTest == null) {
                    stmt.bindNull(85);
                } else {
                    stmt.bindString(85, _tmpabTest);
                }
                // The discount list is stored as text through its own converter.
                final String _tmpdiscounts = __twineTypeConverters.fromDiscountRewardList(value.discounts);
                if (_tmpdiscounts == null) {
                    stmt.bindNull(86);
                } else {
                    stmt.bindString(86, _tmpdiscounts);
                }
                // isVerified is stored as 1 or 0, while verificationResult right after it keeps
                // the detailed result as text.
                final int _tmpisTestModeEnabled = value.isTestModeEnabled() ? 1 : 0;
                stmt.bindLong(87, _tmpisTestModeEnabled);
                final int _tmpisVerified = value.isVerified() ? 1 : 0;
                stmt.bindLong(88, _tmpisVerified);
                final String _tmpverificationResult = __twineTypeConverters.fromVerificationResult(value.verificationResult);
                if (_tmpverificationResult == null) {
                    stmt.bindNull(89);
                } else {
                    stmt.bindString(89, _tmpverificationResult);
                }
                if (value.samplePhotoUrl == null) {
                    stmt.bindNull(90);
                } else {
                    stmt.bindString(90, value.samplePhotoUrl);
                }
                // Photo settings, screen-view tracking and the sale campaign are each stored as
                // one text column.
                final String _tmpphotoSetting = __twineTypeConverters.fromPhotoSetting(value.photoSetting);
                if (_tmpphotoSetting == null) {
                    stmt.bindNull(91);
                } else {
                    stmt.bindString(91, _tmpphotoSetting);
                }
                final String _tmpscreenViewTracking = __twineTypeConverters.fromScreenViewTracking(value.screenViewTracking);
                if (_tmpscreenViewTracking == null) {
                    stmt.bindNull(92);
                } else {
                    stmt.bindString(92, _tmpscreenViewTracking);
                }
                final String _tmpsaleEventCampaign = __twineTypeConverters.fromSaleEventCampaign(value.saleEventCampaign);
                if (_tmpsaleEventCampaign == null) {
                    stmt.bindNull(93);
                } else {
                    stmt.bindString(93, _tmpsaleEventCampaign);
                }
                // A primitive int, always bound.
                stmt.bindLong(94, value.dailyCoinsLoginBonus);
                if (value.preventUploadingMediaUntil == null) {
                    stmt.bindNull(95);
                } else {
                    stmt.bindString(95, value.preventUploadingMediaUntil);
                }
                // Stored as text and rebuilt by toWarningInfo on read.
                final String _tmpwarningInfo = __twineTypeConverters.fromWarningInfo(value.warningInfo);
                if (_tmpwarningInfo == null) {
                    stmt.bindNull(96);
                } else {
                    stmt.bindString(96, _tmpwarningInfo);
                }
                // paidAmount is stored as a string, not as a number.
                if (value.paidAmount == null) {
                    stmt.bindNull(97);
                } else {
                    stmt.bindString(97, value.paidAmount);
                }
                if (value.abGroup == null) {
                    stmt.bindNull(98);
                } else {
                    stmt.bindString(98, value.abGroup);
                }
                final int _tmpisEncounterZodiacEnabled = value.isEncounterZodiacEnabled() ? 1 : 0;
                stmt.bindLong(99, _tmpisEncounterZodiacEnabled);
                final int _tmpisEncounterPersonalityEnabled = value.isEncounterPersonalityEnabled() ? 1 : 0;
                stmt.bindLong(100, _tmpisEncounterPersonalityEnabled);
                // A primitive count, so it is never NULL.
                stmt.bindLong(101, value.unreadCharmsCount);
                // The per-user say-hi counts map is stored as one text value.
                final String _tmpsayHiCountMap = __twineTypeConverters.fromIntegerMap(value.sayHiCountMap);
                if (_tmpsayHiCountMap == null) {
                    stmt.bindNull(102);
                } else {
                    stmt.bindString(102, _tmpsayHiCountMap);
                }
                // matchIds and flagIds use the same Integer-list converter. On read only flagIds
                // must convert back to non-null.
                final String _tmpmatchIds = __twineTypeConverters.fromIntegerList(value.matchIds);
                if (_tmpmatchIds == null) {
                    stmt.bindNull(103);
                } else {
                    stmt.bindString(103, _tmpmatchIds);
                }
                // flagIds is read through a getter. __readUser requires the stored text to convert
                // back to a non-null list.
                final String _tmpflagIds = __twineTypeConverters.fromIntegerList(value.getFlagIds());
                if (_tmpflagIds == null) {
                    stmt.bindNull(104);
                } else {
                    stmt.bindString(104, _tmpflagIds);
                }
                // The reader also requires remindedUserIds to convert back to a non-null int[].
                final String _tmpremindedUserIds = __twineTypeConverters.fromIntArray(value.remindedUserIds);
                if (_tmpremindedUserIds == null) {
                    stmt.bindNull(105);
                } else {
                    stmt.bindString(105, _tmpremindedUserIds);
                }
                // The last five flags are each stored as 1 or 0, through their is... getters.
                final int _tmpisLoadSaleEventCampaign = value.isLoadSaleEventCampaign() ? 1 : 0;
                stmt.bindLong(106, _tmpisLoadSaleEventCampaign);
                final int _tmpisLoadMyFansCount = value.isLoadMyFansCount() ? 1 : 0;
                stmt.bindLong(107, _tmpisLoadMyFansCount);
                final int _tmpisLoadWhoViewedMeCount = value.isLoadWhoViewedMeCount() ? 1 : 0;
                stmt.bindLong(108, _tmpisLoadWhoViewedMeCount);
                final int _tmpisSupportOnOffUnlockFansByCoin = value.isSupportOnOffUnlockFansByCoin() ? 1 : 0;
                stmt.bindLong(109, _tmpisSupportOnOffUnlockFansByCoin);
                final int _tmpisSupportRandomSamplePhoto = value.isSupportRandomSamplePhoto() ? 1 : 0;
                stmt.bindLong(110, _tmpisSupportRandomSamplePhoto);
            }
        };
        // 55 columns. Unlike User, most profile fields here are plain strings, not property
        // objects.
        this.__insertionAdapterOfFeedUser = new EntityInsertionAdapter<FeedUser>(__db) {
            @Override
            protected String createQuery() {
                // REPLACE on the id key: a feed user loaded again replaces the cached row.
                return "INSERT OR REPLACE INTO `feed_user` (`id`,`userStatus`,`inboxUserId`,`primaryVideoId`,`primaryPhotoId`,`name`,`yearOfBirth`,`gender`,`location`,`aboutMe`,`lookingFor`,`heightInches`,`heightCm`,`religion`,`profession`,`primaryPhoto`,`primaryVideo`,`photos`,`videos`,`questionsAndAnswers`,`tags`,`iAmHereFor`,`bodyType`,`ethnicities`,`maritalStatus`,`haveChildren`,`wantChildren`,`interestedIns`,`education`,`languagesIKnow`,`zodiac`,`personalityType`,`loveLanguages`,`drink`,`smoke`,`favoritePets`,`exercise`,`dietaryPreference`,`sleepingHabit`,`userSetting`,`testModeInfo`,`interactionInfo`,`isVerified`,`likeSource`,`isUnlockFanVisible`,`isUnlockViewedMeVisible`,`isMatched`,`isFlagged`,`isLoading`,`isHeader`,`isWatched`,`cacheTime`,`loadedTime`,`isUnViewFeed`,`isReminded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // The placeholders follow the column list, from id at 1 to isReminded at 55. A change
            // to one list must be mirrored in the other.
            @Override
            protected void bind(SupportSQLiteStatement stmt, FeedUser value) {
                // id is the primitive key. Saving again with the same id replaces the cached row.
                stmt.bindLong(1, value.id);
                if (value.userStatus == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userStatus);
                }
                stmt.bindLong(3, value.inboxUserId);
                stmt.bindLong(4, value.primaryVideoId);
                stmt.bindLong(5, value.primaryPhotoId);
                // name is bound with no null branch, so a FeedUser must carry a name before it is
                // saved. The reader likewise takes it with getString and no isNull check.
                stmt.bindString(6, value.name);
                stmt.bindLong(7, value.yearOfBirth);
                if (value.gender == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.gender);
                }
                if (value.location == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.location);
                }
                if (value.aboutMe == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.aboutMe);
                }
                if (value.lookingFor == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.lookingFor);
                }
                // Both heights are written as doubles and read back as floats.
                stmt.bindDouble(12, value.heightInches);
                stmt.bindDouble(13, value.heightCm);
                if (value.religion == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.religion);
                }
                if (value.profession == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.profession);
                }
                // The primary photo and video are single objects stored as text, separate from the
                // full lists in columns 18 and 19.
                final String _tmpprimaryPhoto = __twineTypeConverters.fromUserPhoto(value.primaryPhoto);
                if (_tmpprimaryPhoto == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmpprimaryPhoto);
                }
                final String _tmpprimaryVideo = __twineTypeConverters.fromUserVideo(value.primaryVideo);
                if (_tmpprimaryVideo == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmpprimaryVideo);
                }
                final String _tmpphotos = __twineTypeConverters.fromUserPhotoList(value.photos);
                if (_tmpphotos == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmpphotos);
                }
                final String _tmpvideos = __twineTypeConverters.fromUserVideoList(value.videos);
                if (_tmpvideos == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, _tmpvideos);
                }
                // Questions and answers use the same list converter as the User table.
                final String _tmpquestionsAndAnswers = __twineTypeConverters.fromUserQuestionAnswerList(value.questionsAndAnswers);
                if (_tmpquestionsAndAnswers == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, _tmpquestionsAndAnswers);
                }
                final String _tmptags = __twineTypeConverters.fromUserTagList(value.tags);
                if (_tmptags == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, _tmptags);
                }
                // Here iAmHereFor is a plain string list, unlike the profile-property list that
                // User stores under the same name.
                final String _tmpiAmHereFor = __twineTypeConverters.fromStringList(value.iAmHereFor);
                if (_tmpiAmHereFor == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, _tmpiAmHereFor);
                }
                // The single-choice profile fields are plain strings in this table, so they are
                // bound directly with no converter.
                if (value.bodyType == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.bodyType);
                }
                final String _tmpethnicities = __twineTypeConverters.fromStringList(value.ethnicities);
                if (_tmpethnicities == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmpethnicities);
                }
                if (value.maritalStatus == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.maritalStatus);
                }
                if (value.haveChildren == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.haveChildren);
                }
                if (value.wantChildren == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.wantChildren);
                }
                // interestedIns exists only in this table. It is stored as a string list.
                final String _tmpinterestedIns = __twineTypeConverters.fromStringList(value.interestedIns);
                if (_tmpinterestedIns == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, _tmpinterestedIns);
                }
                if (value.education == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.education);
                }
                final String _tmplanguagesIKnow = __twineTypeConverters.fromStringList(value.languagesIKnow);
                if (_tmplanguagesIKnow == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, _tmplanguagesIKnow);
                }
                if (value.zodiac == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.zodiac);
                }
                if (value.personalityType == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.personalityType);
                }
                final String _tmploveLanguages = __twineTypeConverters.fromStringList(value.loveLanguages);
                if (_tmploveLanguages == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, _tmploveLanguages);
                }
                if (value.drink == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.drink);
                }
                if (value.smoke == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.smoke);
                }
                final String _tmpfavoritePets = __twineTypeConverters.fromStringList(value.favoritePets);
                if (_tmpfavoritePets == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, _tmpfavoritePets);
                }
                if (value.exercise == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.exercise);
                }
                if (value.dietaryPreference == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.dietaryPreference);
                }
                if (value.sleepingHabit == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.sleepingHabit);
                }
                // User settings use the same converter as the User table.
                final String _tmpuserSetting = __twineTypeConverters.fromUserSetting(value.userSetting);
                if (_tmpuserSetting == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, _tmpuserSetting);
                }
                // Test-mode info and interaction info are nested objects, each stored as text.
                final String _tmptestModeInfo = __twineTypeConverters.fromTestModeInfo(value.testModeInfo);
                if (_tmptestModeInfo == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, _tmptestModeInfo);
                }
                final String _tmpinteractionInfo = __twineTypeConverters.fromInteractionInfo(value.interactionInfo);
                if (_tmpinteractionInfo == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, _tmpinteractionInfo);
                }
                final int _tmpisVerified = value.isVerified() ? 1 : 0;
                stmt.bindLong(43, _tmpisVerified);
                // likeSource is a plain nullable string.
                if (value.likeSource == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.likeSource);
                }
                // Visibility flags are read through getters and stored as 1 or 0.
                final int _tmpisUnlockFanVisible = value.isUnlockFanVisible() ? 1 : 0;
                stmt.bindLong(45, _tmpisUnlockFanVisible);
                final int _tmpisUnlockViewedMeVisible = value.isUnlockViewedMeVisible() ? 1 : 0;
                stmt.bindLong(46, _tmpisUnlockViewedMeVisible);
                // These five are plain public fields, stored as 1 or 0. Display state such as
                // isLoading and isHeader is saved with the row too.
                final int _tmpisMatched = value.isMatched ? 1 : 0;
                stmt.bindLong(47, _tmpisMatched);
                final int _tmpisFlagged = value.isFlagged ? 1 : 0;
                stmt.bindLong(48, _tmpisFlagged);
                final int _tmpisLoading = value.isLoading ? 1 : 0;
                stmt.bindLong(49, _tmpisLoading);
                final int _tmpisHeader = value.isHeader ? 1 : 0;
                stmt.bindLong(50, _tmpisHeader);
                final int _tmpisWatched = value.isWatched ? 1 : 0;
                stmt.bindLong(51, _tmpisWatched);
                // cacheTime is the sort key of getAllFeedUsers. Rows with equal cacheTime come
                // back in no defined order.
                stmt.bindLong(52, value.cacheTime);
                stmt.bindLong(53, value.loadedTime);
                // The last two flags use getters and are stored as 1 or 0.
                final int _tmpisUnViewFeed = value.isUnViewFeed() ? 1 : 0;
                stmt.bindLong(54, _tmpisUnViewFeed);
                final int _tmpisReminded = value.isReminded() ? 1 : 0;
                stmt.bindLong(55, _tmpisReminded);
            }
        };
        // 15 columns. A charm saved again with a conflicting key replaces the stored row.
        this.__insertionAdapterOfCharm = new EntityInsertionAdapter<Charm>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `charm` (`id`,`feedUserId`,`receiverFeedUserId`,`createdAt`,`updatedAt`,`viewedAt`,`name`,`profilePhotoUrl`,`latestCharmedAt`,`unViewedCharmsCount`,`rewardableCoins`,`receivedRewardableCoins`,`summaryMessage`,`message`,`isUserVerified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholders 1 to 15 follow the column list in order.
            @Override
            protected void bind(SupportSQLiteStatement stmt, Charm value) {
                // id and both user ids are primitive ints, always bound.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.feedUserId);
                stmt.bindLong(3, value.receiverFeedUserId);
                if (value.createdAt == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.createdAt);
                }
                if (value.updatedAt == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.updatedAt);
                }
                if (value.viewedAt == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.viewedAt);
                }
                if (value.name == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.name);
                }
                if (value.profilePhotoUrl == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.profilePhotoUrl);
                }
                // latestCharmedAt is stored as the server's string. The repository passes it back
                // as the page offset in getCharms.
                if (value.latestCharmedAt == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.latestCharmedAt);
                }
                // The three counts are primitive ints, never NULL.
                stmt.bindLong(10, value.unViewedCharmsCount);
                stmt.bindLong(11, value.rewardableCoins);
                stmt.bindLong(12, value.receivedRewardableCoins);
                if (value.summaryMessage == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.summaryMessage);
                }
                if (value.message == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.message);
                }
                // Stored as 1 or 0 and read back with value != 0.
                final int _tmpisUserVerified = value.isUserVerified() ? 1 : 0;
                stmt.bindLong(15, _tmpisUserVerified);
            }
        };
        // Six columns. type and id come first in the column list.
        this.__insertionAdapterOfFileUploadData = new EntityInsertionAdapter<FileUploadData>(__db) {
            @Override
            protected String createQuery() {
                // The key is filename, so an upload saved twice keeps one row.
                return "INSERT OR REPLACE INTO `file_upload_data` (`type`,`id`,`filename`,`localPath`,`s3PreSignedPosts`,`fromScreen`) VALUES (?,?,?,?,?,?)";
            }

            // Placeholders 1 to 6 follow the column order: type, id, filename, localPath,
            // s3PreSignedPosts, fromScreen.
            @Override
            protected void bind(SupportSQLiteStatement stmt, FileUploadData value) {
                stmt.bindLong(1, value.type);
                stmt.bindLong(2, value.id);
                // filename is bound with no null check, and it is the column the delete adapter
                // matches on, so every saved upload must have one.
                stmt.bindString(3, value.filename);
                if (value.localPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.localPath);
                }
                // The pre-signed post list is stored as one text value and rebuilt by
                // toS3PreSignedPostList.
                final String _tmps3PreSignedPosts = __twineTypeConverters.fromS3PreSignedPostList(value.s3PreSignedPosts);
                if (_tmps3PreSignedPosts == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmps3PreSignedPosts);
                }
                if (value.fromScreen == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.fromScreen);
                }
            }
        };
        // Six columns. id is the only value that passes through nullif.
        this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) lets SQLite pick a new id for a notification whose id is still 0.
                return "INSERT OR REPLACE INTO `notification` (`id`,`groupId`,`message`,`time`,`isRead`,`data`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            // Binds the id as it is. For example, id 0 is turned into NULL by the SQL and the row
            // gets a new id. id 7 conflicts with the stored row 7 and replaces it.
            @Override
            protected void bind(SupportSQLiteStatement stmt, Notification value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.groupId);
                if (value.message == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.message);
                }
                // time is a long. getAllNotifications sorts on it and deleteOlderThan compares
                // against it.
                stmt.bindLong(4, value.time);
                // Stored as 1 or 0. getCount counts the rows with isRead = 0.
                final int _tmpisRead = value.isRead() ? 1 : 0;
                stmt.bindLong(5, _tmpisRead);
                // The payload object is stored as text and rebuilt by toNotificationInfo.
                final String _tmpdata = __twineTypeConverters.fromNotificationInfo(value.data);
                if (_tmpdata == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmpdata);
                }
            }
        };
        // Deletes by filename only. Every other field of the object passed in is ignored.
        this.__deletionAdapterOfFileUploadData = new EntityDeletionOrUpdateAdapter<FileUploadData>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `file_upload_data` WHERE `filename` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, FileUploadData value) {
                // The filename must be non-null, as in the insert bind.
                stmt.bindString(1, value.filename);
            }
        };
        // The fixed statements below have constant SQL, so each can be compiled once and reused.
        this.__preparedStmtOfDeleteAllFeedUsers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM feed_user";
                return _query;
            }
        };
        // A single UPDATE. An unknown id changes no row.
        this.__preparedStmtOfMarkNotificationRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE notification SET isRead = 1 WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM notification WHERE id = ?";
                return _query;
            }
        };
        // Removes every notification sharing the group.
        this.__preparedStmtOfDeleteByGroupId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM notification WHERE groupId = ?";
                return _query;
            }
        };
        // Strict comparison: rows with time equal to the argument survive.
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM notification WHERE time < ?";
                return _query;
            }
        };
    }

    // The converters are created here, so nothing has to be supplied on the database builder.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // A blocking read. Room refuses queries on the main thread unless the database allows it, so
    // callers run this on a background thread.
    @Override
    public User getUser() {
        final String _sql = "SELECT * FROM user LIMIT 1";
        // The query object comes from Room's pool and is released in the finally block below, so
        // it goes back even when mapping throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is read in place, not copied first. There is no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final User _result;
            // An empty table returns null. With more than one row, LIMIT 1 without ORDER BY leaves
            // which row comes back undefined.
            if (_cursor.moveToFirst()) {
                _result = __readUser(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released. Both happen on success and on a
            // converter exception from __readUser alike.
            _cursor.close();
            _statement.release();
        }
    }

    // A write pattern shared by the other save methods. If insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the write back.
    @Override
    public void saveUser(final User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // The SQL is built per call with one placeholder per id. For example, ids ["5", "9"] become IN
    // (?,?), with "5" at index 1 and "9" at index 2. An empty list gives IN (), which SQLite
    // accepts and which matches no rows.
    @Override
    public Single<List<FeedUser>> getFeedUsers(final List<String> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM feed_user WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count passed to acquire must equal the placeholders appended above, which
        // is why both use _inputSize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        // A null id is bound as NULL. An IN test against NULL is never true, so it matches
        // nothing.
        for (String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The query is not run here. It runs on each subscription, on whichever thread subscribes,
        // so the caller supplies subscribeOn.
        return RxRoom.createSingle(new Callable<List<FeedUser>>() {
            @Override
            public List<FeedUser> call() throws Exception {
                return __readFeedUsers(_statement);
            }

            // The query is released only when the callable is collected, because the Single may
            // be subscribed more than once.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Returns a Single so the caller can run it off the main thread. The query is reused on each
    // subscription.
    @Override
    public Single<List<FeedUser>> getAllFeedUsers() {
        final String _sql = "SELECT * FROM feed_user ORDER BY cacheTime";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<FeedUser>>() {
            @Override
            public List<FeedUser> call() throws Exception {
                return __readFeedUsers(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // A null userId binds NULL, which matches no row, so the method returns null.
    @Override
    public FeedUser getFeedUser(final String userId) {
        final String _sql = "SELECT * FROM feed_user WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final FeedUser _result;
            if (_cursor.moveToFirst()) {
                _result = __readFeedUser(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // The query is bound once, here. Every re-run of the LiveData reuses that binding.
    @Override
    public LiveData<FeedUser> observeUser(final int userId) {
        final String _sql = "SELECT * FROM feed_user WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, userId);
        // The LiveData runs the query again whenever the feed_user table changes.
        return __db.getInvalidationTracker().createLiveData(new String[] {"feed_user"}, false, new Callable<FeedUser>() {
            @Override
            public FeedUser call() throws Exception {
                // This runs on Room's query executor each time the LiveData is active and
                // feed_user has changed.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final FeedUser _result;
                    if (_cursor.moveToFirst()) {
                        _result = __readFeedUser(_cursor);
                    } else {
                        // A missing row gives null, so observers see null after the user is
                        // deleted.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed. The statement stays alive for the next re-run and
                    // is released in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // REPLACE on the id key, inside its own transaction.
    @Override
    public void saveFeedUser(final FeedUser feedUser) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeedUser.insert(feedUser);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // The adapter binds and runs its statement once per element inside this one transaction. Any
    // failure rolls back the whole list, and an empty list writes nothing.
    @Override
    public void insertAll(final List<FeedUser> feedUsers) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeedUser.insert(feedUsers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Clears the whole cache. Observers of observeUser get null on their next re-run.
    @Override
    public void deleteAllFeedUsers() {
        __db.assertNotSuspendingTransaction();
        // Acquired outside the transaction and released in the outer finally, so the statement
        // goes back even if the delete or the commit fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFeedUsers.acquire();

        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllFeedUsers.release(_stmt);
        }
    }

    // The placeholder count changes with the list, so this statement is compiled fresh on each
    // call instead of being taken from a shared one. For example, ids [3, 8] give IN (?,?).
    @Override
    public void deleteFeedUsers(final List<Integer> ids) {
        __db.assertNotSuspendingTransaction();
        // One placeholder per id, so the ids are bound as arguments and never written into the
        // SQL text.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM feed_user WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // A null entry is bound as NULL and deletes nothing.
        for (Integer _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // No ORDER BY, so the charms come back in whatever order SQLite returns them. Callers that
    // need an order sort the list themselves.
    @Override
    public List<Charm> getAllCharms() {
        final String _sql = "SELECT * FROM charm";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is sized to the row count, so filling it never grows the backing array.
            final List<Charm> _result = new ArrayList<Charm>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__readCharm(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // A missing id returns null.
    @Override
    public Charm getCharm(final int charmId) {
        final String _sql = "SELECT * FROM charm WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, charmId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Charm _result;
            if (_cursor.moveToFirst()) {
                _result = __readCharm(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // REPLACE overwrites a stored charm with the same key.
    @Override
    public void saveCharm(final Charm charm) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCharm.insert(charm);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // One transaction for the whole list: either every charm is saved or, on failure, none is.
    @Override
    public void saveCharms(final List<Charm> charms) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCharm.insert(charms);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns every pending upload, in no defined order, so each can be resumed.
    @Override
    public List<FileUploadData> getAllFileUploads() {
        final String _sql = "SELECT * FROM file_upload_data";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<FileUploadData> _result = new ArrayList<FileUploadData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__readFileUploadData(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Saving an upload with the same filename again replaces its row.
    @Override
    public void saveFileUpload(final FileUploadData data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFileUploadData.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // The deletion adapter binds the filename and runs the DELETE. The number of rows removed is
    // not returned, so deleting an upload that is not stored does nothing.
    @Override
    public void deleteFileUpload(final FileUploadData data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfFileUploadData.handle(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Sorted on time, newest first. Rows with equal time have no defined order.
    @Override
    public List<Notification> getAllNotifications() {
        final String _sql = "SELECT * FROM notification ORDER BY time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__readNotification(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns one row of the group, or null when the group has none.
    @Override
    public Notification getNotification(final long groupId) {
        final String _sql = "SELECT * FROM notification WHERE groupId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, groupId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Notification _result;
            if (_cursor.moveToFirst()) {
                _result = __readNotification(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts unread rows. For example, three rows with isRead 0 and two with isRead 1 return 3.
    @Override
    public long getCount() {
        final String _sql = "SELECT COUNT(*) FROM notification WHERE isRead = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // COUNT(*) always yields one row. The 0 branch only guards a cursor that has none.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // REPLACE with nullif means an id of 0 inserts and returns the new id, while an existing id
    // replaces that row and returns the id SQLite reports.
    @Override
    public long insertNotification(final Notification notification) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfNotification.insertAndReturnId(notification);
            __db.setTransactionSuccessful();
            // Returning inside try still runs the finally block, so the transaction is committed
            // before the caller gets the id.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // The argument is bound once the shared statement is acquired, and the statement is released
    // in the outer finally.
    @Override
    public void markNotificationRead(final long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkNotificationRead.acquire();
        _stmt.bindLong(1, id);

        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfMarkNotificationRead.release(_stmt);
        }
    }

    // Removes one row. An unknown id removes nothing.
    @Override
    public void deleteById(final long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);

        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    // The SQL is built per call, like deleteFeedUsers. For example, ids [4, 6, 9] give IN (?,?,?),
    // and an empty list gives IN (), which deletes nothing.
    @Override
    public void deleteByIds(final List<Long> ids) {
        __db.assertNotSuspendingTransaction();
        // One placeholder per id, so the ids are bound as arguments and never written into the
        // SQL text.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM notification WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Removes every notification in the group, while getNotification returns only one of them.
    @Override
    public void deleteByGroupId(final long groupId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGroupId.acquire();
        _stmt.bindLong(1, groupId);

        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByGroupId.release(_stmt);
        }
    }

    // For example, with time 1000 a row at 999 is deleted and a row at 1000 is kept.
    @Override
    public void deleteOlderThan(final long time) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        _stmt.bindLong(1, time);

        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    // Shared by both Single reads. It closes only the cursor, because the query belongs to the
    // callable that may run it again.
    private List<FeedUser> __readFeedUsers(final RoomSQLiteQuery _statement) {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // One FeedUser per row, in cursor order, so the ORDER BY of the caller's SQL is kept.
            final List<FeedUser> _result = new ArrayList<FeedUser>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__readFeedUser(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    // Finds every column by name on each call. A column missing from the cursor makes
    // getColumnIndexOrThrow throw, so a schema mismatch shows up here and not as misplaced values.
    private User __readUser(final Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfGoogleUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "googleUserId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
        final int _cursorIndexOfAboutMe = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutMe");
        final int _cursorIndexOfProfession = CursorUtil.getColumnIndexOrThrow(_cursor, "profession");
        final int _cursorIndexOfPrimaryVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryVideoId");
        final int _cursorIndexOfPrimaryPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryPhotoId");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
        final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
        final int _cursorIndexOfMainAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "mainAuthToken");
        final int _cursorIndexOfYearOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "yearOfBirth");
        final int _cursorIndexOfInboxUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "inboxUserId");
        final int _cursorIndexOfBlockedUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "blockedUserIds");
        final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
        final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "photos");
        final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
        final int _cursorIndexOfChannelSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "channelSetting");
        final int _cursorIndexOfUserSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "userSetting");
        final int _cursorIndexOfCredits = CursorUtil.getColumnIndexOrThrow(_cursor, "credits");
        final int _cursorIndexOfMyFansCount = CursorUtil.getColumnIndexOrThrow(_cursor, "myFansCount");
        final int _cursorIndexOfWhoViewedMeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "whoViewedMeCount");
        final int _cursorIndexOfUnlockedFansPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedFansPaymentType");
        final int _cursorIndexOfUnlockedFansUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedFansUntil");
        final int _cursorIndexOfRemainingFansToUnlockToday = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingFansToUnlockToday");
        final int _cursorIndexOfRemainingViewedMeToUnlockToday = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingViewedMeToUnlockToday");
        final int _cursorIndexOfRemainingSayHiToSendToday = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingSayHiToSendToday");
        final int _cursorIndexOfBranchioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "branchioUrl");
        final int _cursorIndexOfReligion = CursorUtil.getColumnIndexOrThrow(_cursor, "religion");
        final int _cursorIndexOfIsFeedSearchHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeedSearchHidden");
        final int _cursorIndexOfIsLifetimePowerAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "isLifetimePowerAccount");
        final int _cursorIndexOfPowerAccountActiveUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "powerAccountActiveUntil");
        final int _cursorIndexOfNextPowerAccountRenewableTimeUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPowerAccountRenewableTimeUtc");
        final int _cursorIndexOfIsUploadVideoBonusClaimed = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploadVideoBonusClaimed");
        final int _cursorIndexOfIsInviteFriendBonusClaimed = CursorUtil.getColumnIndexOrThrow(_cursor, "isInviteFriendBonusClaimed");
        final int _cursorIndexOfMainDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "mainDeviceId");
        final int _cursorIndexOfCanLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "canLogout");
        final int _cursorIndexOfLabelIds = CursorUtil.getColumnIndexOrThrow(_cursor, "labelIds");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfIsDeleteAllTags = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleteAllTags");
        final int _cursorIndexOfLookingForMinAge = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingForMinAge");
        final int _cursorIndexOfLookingForMaxAge = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingForMaxAge");
        final int _cursorIndexOfLookingForDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingForDistance");
        final int _cursorIndexOfLookingForCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingForCountries");
        final int _cursorIndexOfLookingGlobally = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingGlobally");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
        final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
        final int _cursorIndexOfIsFeedIgnoreLimitedCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeedIgnoreLimitedCountries");
        final int _cursorIndexOfDefaultRichPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultRichPackage");
        final int _cursorIndexOfLanguagesIKnow = CursorUtil.getColumnIndexOrThrow(_cursor, "languagesIKnow");
        final int _cursorIndexOfQuestionsAndAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "questionsAndAnswers");
        final int _cursorIndexOfGenderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "genderInfo");
        final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
        final int _cursorIndexOfLookingForInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingForInfo");
        final int _cursorIndexOfLookingFor = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingFor");
        final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
        final int _cursorIndexOfHeightInches = CursorUtil.getColumnIndexOrThrow(_cursor, "heightInches");
        final int _cursorIndexOfHeightCm = CursorUtil.getColumnIndexOrThrow(_cursor, "heightCm");
        final int _cursorIndexOfUnitsOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfHeight");
        final int _cursorIndexOfBodyType = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyType");
        final int _cursorIndexOfMaritalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "maritalStatus");
        final int _cursorIndexOfHaveChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "haveChildren");
        final int _cursorIndexOfWantChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "wantChildren");
        final int _cursorIndexOfSmoke = CursorUtil.getColumnIndexOrThrow(_cursor, "smoke");
        final int _cursorIndexOfDrink = CursorUtil.getColumnIndexOrThrow(_cursor, "drink");
        final int _cursorIndexOfZodiac = CursorUtil.getColumnIndexOrThrow(_cursor, "zodiac");
        final int _cursorIndexOfPersonalityType = CursorUtil.getColumnIndexOrThrow(_cursor, "personalityType");
        final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
        final int _cursorIndexOfDietaryPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "dietaryPreference");
        final int _cursorIndexOfSleepingHabit = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepingHabit");
        final int _cursorIndexOfEducationDegree = CursorUtil.getColumnIndexOrThrow(_cursor, "educationDegree");
        final int _cursorIndexOfEducation = CursorUtil.getColumnIndexOrThrow(_cursor, "education");
        final int _cursorIndexOfIAmHereFor = CursorUtil.getColumnIndexOrThrow(_cursor, "iAmHereFor");
        final int _cursorIndexOfLoveLanguages = CursorUtil.getColumnIndexOrThrow(_cursor, "loveLanguages");
        final int _cursorIndexOfFavoritePets = CursorUtil.getColumnIndexOrThrow(_cursor, "favoritePets");
        final int _cursorIndexOfEthnicitiesInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "ethnicitiesInfo");
        final int _cursorIndexOfEthnicities = CursorUtil.getColumnIndexOrThrow(_cursor, "ethnicities");
        final int _cursorIndexOfInterests = CursorUtil.getColumnIndexOrThrow(_cursor, "interests");
        final int _cursorIndexOfAboutMeSuggestions = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutMeSuggestions");
        final int _cursorIndexOfIcebreakerSuggestions = CursorUtil.getColumnIndexOrThrow(_cursor, "icebreakerSuggestions");
        final int _cursorIndexOfNextVideoRewardableTimeUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "nextVideoRewardableTimeUtc");
        final int _cursorIndexOfNextSurveyRewardableTimeUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "nextSurveyRewardableTimeUtc");
        final int _cursorIndexOfLanguagePreference = CursorUtil.getColumnIndexOrThrow(_cursor, "languagePreference");
        final int _cursorIndexOfAbTest = CursorUtil.getColumnIndexOrThrow(_cursor, "abTest");
        final int _cursorIndexOfDiscounts = CursorUtil.getColumnIndexOrThrow(_cursor, "discounts");
        final int _cursorIndexOfIsTestModeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isTestModeEnabled");
        final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
        final int _cursorIndexOfVerificationResult = CursorUtil.getColumnIndexOrThrow(_cursor, "verificationResult");
        final int _cursorIndexOfSamplePhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "samplePhotoUrl");
        final int _cursorIndexOfPhotoSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "photoSetting");
        final int _cursorIndexOfScreenViewTracking = CursorUtil.getColumnIndexOrThrow(_cursor, "screenViewTracking");
        final int _cursorIndexOfSaleEventCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "saleEventCampaign");
        final int _cursorIndexOfDailyCoinsLoginBonus = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCoinsLoginBonus");
        final int _cursorIndexOfPreventUploadingMediaUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "preventUploadingMediaUntil");
        final int _cursorIndexOfWarningInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "warningInfo");
        final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paidAmount");
        final int _cursorIndexOfAbGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "abGroup");
        final int _cursorIndexOfIsEncounterZodiacEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncounterZodiacEnabled");
        final int _cursorIndexOfIsEncounterPersonalityEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncounterPersonalityEnabled");
        final int _cursorIndexOfUnreadCharmsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCharmsCount");
        final int _cursorIndexOfSayHiCountMap = CursorUtil.getColumnIndexOrThrow(_cursor, "sayHiCountMap");
        final int _cursorIndexOfMatchIds = CursorUtil.getColumnIndexOrThrow(_cursor, "matchIds");
        final int _cursorIndexOfFlagIds = CursorUtil.getColumnIndexOrThrow(_cursor, "flagIds");
        final int _cursorIndexOfRemindedUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "remindedUserIds");
        final int _cursorIndexOfIsLoadSaleEventCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoadSaleEventCampaign");
        final int _cursorIndexOfIsLoadMyFansCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoadMyFansCount");
        final int _cursorIndexOfIsLoadWhoViewedMeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoadWhoViewedMeCount");
        final int _cursorIndexOfIsSupportOnOffUnlockFansByCoin = CursorUtil.getColumnIndexOrThrow(_cursor, "isSupportOnOffUnlockFansByCoin");
        final int _cursorIndexOfIsSupportRandomSamplePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isSupportRandomSamplePhoto");
        // The User is filled field by field. Some values go through setters and some are written
        // to fields directly, matching how the bind side reads them.
        final User _item = new User();
        // Primitive columns are read with no isNull check. A NULL there would come back as 0.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Nullable strings: NULL becomes null, otherwise the stored string.
        if (_cursor.isNull(_cursorIndexOfGoogleUserId)) {
            _item.setGoogleUserId(null);
        } else {
            _item.setGoogleUserId(_cursor.getString(_cursorIndexOfGoogleUserId));
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
            _item.name = null;
        } else {
            _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
            _item.email = null;
        } else {
            _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfAboutMe)) {
            _item.aboutMe = null;
        } else {
            _item.aboutMe = _cursor.getString(_cursorIndexOfAboutMe);
        }
        if (_cursor.isNull(_cursorIndexOfProfession)) {
            _item.profession = null;
        } else {
            _item.profession = _cursor.getString(_cursorIndexOfProfession);
        }
        _item.primaryVideoId = _cursor.getInt(_cursorIndexOfPrimaryVideoId);
        _item.primaryPhotoId = _cursor.getInt(_cursorIndexOfPrimaryPhotoId);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _item.createdAt = null;
        } else {
            _item.createdAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
            _item.deviceId = null;
        } else {
            _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthToken)) {
            _item.authToken = null;
        } else {
            _item.authToken = _cursor.getString(_cursorIndexOfAuthToken);
        }
        if (_cursor.isNull(_cursorIndexOfMainAuthToken)) {
            _item.mainAuthToken = null;
        } else {
            _item.mainAuthToken = _cursor.getString(_cursorIndexOfMainAuthToken);
        }
        _item.yearOfBirth = _cursor.getInt(_cursorIndexOfYearOfBirth);
        _item.inboxUserId = _cursor.getInt(_cursorIndexOfInboxUserId);
        // The text is read first. NULL becomes null before it reaches the converter.
        final String _tmpblockedUserIds;
        if (_cursor.isNull(_cursorIndexOfBlockedUserIds)) {
            _tmpblockedUserIds = null;
        } else {
            _tmpblockedUserIds = _cursor.getString(_cursorIndexOfBlockedUserIds);
        }
        // Whatever the converter returns for this column must be non-null, or the read fails with
        // IllegalStateException. getUser still closes its cursor and releases its query when that
        // happens.
        final int[] _tmpblockedUserIdsValue = __twineTypeConverters.toIntArray(_tmpblockedUserIds);
        if (_tmpblockedUserIdsValue == null) {
            throw new IllegalStateException("Expected NON-NULL 'int[]', but it was NULL.");
        }
        _item.blockedUserIds = _tmpblockedUserIdsValue;
        if (_cursor.isNull(_cursorIndexOfUserStatus)) {
            _item.userStatus = null;
        } else {
            _item.userStatus = _cursor.getString(_cursorIndexOfUserStatus);
        }
        final String _tmpphotos;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
            _tmpphotos = null;
        } else {
            _tmpphotos = _cursor.getString(_cursorIndexOfPhotos);
        }
        // Photos may be null. Unlike blockedUserIds, no check rejects a null list.
        _item.photos = __twineTypeConverters.toUserPhotoList(_tmpphotos);
        final String _tmpvideos;
        if (_cursor.isNull(_cursorIndexOfVideos)) {
            _tmpvideos = null;
        } else {
            _tmpvideos = _cursor.getString(_cursorIndexOfVideos);
        }
        _item.videos = __twineTypeConverters.toUserVideoList(_tmpvideos);
        final String _tmpchannelSetting;
        if (_cursor.isNull(_cursorIndexOfChannelSetting)) {
            _tmpchannelSetting = null;
        } else {
            _tmpchannelSetting = _cursor.getString(_cursorIndexOfChannelSetting);
        }
        // Nested settings are rebuilt from their text. A NULL column reaches the converter as
        // null.
        _item.channelSetting = __twineTypeConverters.toChannelSettings(_tmpchannelSetting);
        final String _tmpuserSetting;
        if (_cursor.isNull(_cursorIndexOfUserSetting)) {
            _tmpuserSetting = null;
        } else {
            _tmpuserSetting = _cursor.getString(_cursorIndexOfUserSetting);
        }
        _item.userSetting = __twineTypeConverters.toUserSetting(_tmpuserSetting);
        // The counters are read as ints with no null case, mirroring the bind side.
        _item.credits = _cursor.getInt(_cursorIndexOfCredits);
        _item.myFansCount = _cursor.getInt(_cursorIndexOfMyFansCount);
        _item.whoViewedMeCount = _cursor.getInt(_cursorIndexOfWhoViewedMeCount);
        if (_cursor.isNull(_cursorIndexOfUnlockedFansPaymentType)) {
            _item.unlockedFansPaymentType = null;
        } else {
            _item.unlockedFansPaymentType = _cursor.getString(_cursorIndexOfUnlockedFansPaymentType);
        }
        if (_cursor.isNull(_cursorIndexOfUnlockedFansUntil)) {
            _item.unlockedFansUntil = null;
        } else {
            _item.unlockedFansUntil = _cursor.getString(_cursorIndexOfUnlockedFansUntil);
        }
        _item.remainingFansToUnlockToday = _cursor.getInt(_cursorIndexOfRemainingFansToUnlockToday);
        _item.remainingViewedMeToUnlockToday = _cursor.getInt(_cursorIndexOfRemainingViewedMeToUnlockToday);
        _item.remainingSayHiToSendToday = _cursor.getInt(_cursorIndexOfRemainingSayHiToSendToday);
        if (_cursor.isNull(_cursorIndexOfBranchioUrl)) {
            _item.branchioUrl = null;
        } else {
            _item.branchioUrl = _cursor.getString(_cursorIndexOfBranchioUrl);
        }
        if (_cursor.isNull(_cursorIndexOfReligion)) {
            _item.religion = null;
        } else {
            _item.religion = _cursor.getString(_cursorIndexOfReligion);
        }
        // Any non-zero stored value reads as true. For example, 2 becomes true and 0 becomes
        // false.
        _item.setFeedSearchHidden(_cursor.getInt(_cursorIndexOfIsFeedSearchHidden) != 0);
        _item.setLifetimePowerAccount(_cursor.getInt(_cursorIndexOfIsLifetimePowerAccount) != 0);
        if (_cursor.isNull(_cursorIndexOfPowerAccountActiveUntil)) {
            _item.powerAccountActiveUntil = null;
        } else {
            _item.powerAccountActiveUntil = _cursor.getString(_cursorIndexOfPowerAccountActiveUntil);
        }
        if (_cursor.isNull(_cursorIndexOfNextPowerAccountRenewableTimeUtc)) {
            _item.nextPowerAccountRenewableTimeUtc = null;
        } else {
            _item.nextPowerAccountRenewableTimeUtc = _cursor.getString(_cursorIndexOfNextPowerAccountRenewableTimeUtc);
        }
        _item.setUploadVideoBonusClaimed(_cursor.getInt(_cursorIndexOfIsUploadVideoBonusClaimed) != 0);
        _item.setInviteFriendBonusClaimed(_cursor.getInt(_cursorIndexOfIsInviteFriendBonusClaimed) != 0);
        if (_cursor.isNull(_cursorIndexOfMainDeviceId)) {
            _item.mainDeviceId = null;
        } else {
            _item.mainDeviceId = _cursor.getString(_cursorIndexOfMainDeviceId);
        }
        // canLogout is written straight to the field, the way the bind side read it.
        _item.canLogout = _cursor.getInt(_cursorIndexOfCanLogout) != 0;
        final String _tmplabelIds;
        if (_cursor.isNull(_cursorIndexOfLabelIds)) {
            _tmplabelIds = null;
        } else {
            _tmplabelIds = _cursor.getString(_cursorIndexOfLabelIds);
        }
        // labelIds may come back null. No non-null check applies, unlike blockedUserIds.
        _item.labelIds = __twineTypeConverters.toIntArray(_tmplabelIds);
        final String _tmptags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
            _tmptags = null;
        } else {
            _tmptags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.tags = __twineTypeConverters.toUserTagList(_tmptags);
        _item.setDeleteAllTags(_cursor.getInt(_cursorIndexOfIsDeleteAllTags) != 0);
        // The nullable Integer columns keep NULL as null. Otherwise getInt is autoboxed, for
        // example a stored 18 becomes Integer 18.
        if (_cursor.isNull(_cursorIndexOfLookingForMinAge)) {
            _item.lookingForMinAge = null;
        } else {
            _item.lookingForMinAge = _cursor.getInt(_cursorIndexOfLookingForMinAge);
        }
        if (_cursor.isNull(_cursorIndexOfLookingForMaxAge)) {
            _item.lookingForMaxAge = null;
        } else {
            _item.lookingForMaxAge = _cursor.getInt(_cursorIndexOfLookingForMaxAge);
        }
        if (_cursor.isNull(_cursorIndexOfLookingForDistance)) {
            _item.lookingForDistance = null;
        } else {
            _item.lookingForDistance = _cursor.getInt(_cursorIndexOfLookingForDistance);
        }
        final String _tmplookingForCountries;
        if (_cursor.isNull(_cursorIndexOfLookingForCountries)) {
            _tmplookingForCountries = null;
        } else {
            _tmplookingForCountries = _cursor.getString(_cursorIndexOfLookingForCountries);
        }
        _item.lookingForCountries = __twineTypeConverters.toStringList(_tmplookingForCountries);
        // Mirrors the three-state bind: NULL gives null, 0 gives false, any other value gives
        // true.
        final Integer _tmplookingGlobally = _cursor.isNull(_cursorIndexOfLookingGlobally) ? null : _cursor.getInt(_cursorIndexOfLookingGlobally);
        _item.lookingGlobally = _tmplookingGlobally == null ? null : _tmplookingGlobally != 0;
        // Set through setCountryCode, matching the getter used when binding.
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
            _item.setCountryCode(null);
        } else {
            _item.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
            _item.location = null;
        } else {
            _item.location = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setFeedIgnoreLimitedCountries(_cursor.getInt(_cursorIndexOfIsFeedIgnoreLimitedCountries) != 0);
        final String _tmpdefaultRichPackage;
        if (_cursor.isNull(_cursorIndexOfDefaultRichPackage)) {
            _tmpdefaultRichPackage = null;
        } else {
            _tmpdefaultRichPackage = _cursor.getString(_cursorIndexOfDefaultRichPackage);
        }
        // A NULL column passes null to toCreditProduct. What comes back is assigned as it is.
        _item.defaultRichPackage = __twineTypeConverters.toCreditProduct(_tmpdefaultRichPackage);
        final String _tmplanguagesIKnow;
        if (_cursor.isNull(_cursorIndexOfLanguagesIKnow)) {
            _tmplanguagesIKnow = null;
        } else {
            _tmplanguagesIKnow = _cursor.getString(_cursorIndexOfLanguagesIKnow);
        }
        _item.languagesIKnow = __twineTypeConverters.toStringList(_tmplanguagesIKnow);
        final String _tmpquestionsAndAnswers;
        if (_cursor.isNull(_cursorIndexOfQuestionsAndAnswers)) {
            _tmpquestionsAndAnswers = null;
        } else {
            _tmpquestionsAndAnswers = _cursor.getString(_cursorIndexOfQuestionsAndAnswers);
        }
        _item.questionsAndAnswers = __twineTypeConverters.toUserQuestionAnswerList(_tmpquestionsAndAnswers);
        final String _tmpgenderInfo;
        if (_cursor.isNull(_cursorIndexOfGenderInfo)) {
            _tmpgenderInfo = null;
        } else {
            _tmpgenderInfo = _cursor.getString(_cursorIndexOfGenderInfo);
        }
        // genderInfo comes back as a property object, while gender below is read as a plain
        // string.
        _item.genderInfo = __twineTypeConverters.toUserProfileProperty(_tmpgenderInfo);
        if (_cursor.isNull(_cursorIndexOfGender)) {
            _item.gender = null;
        } else {
            _item.gender = _cursor.getString(_cursorIndexOfGender);
        }
        final String _tmplookingForInfo;
        if (_cursor.isNull(_cursorIndexOfLookingForInfo)) {
            _tmplookingForInfo = null;
        } else {
            _tmplookingForInfo = _cursor.getString(_cursorIndexOfLookingForInfo);
        }
        _item.lookingForInfo = __twineTypeConverters.toUserProfileProperty(_tmplookingForInfo);
        if (_cursor.isNull(_cursorIndexOfLookingFor)) {
            _item.lookingFor = null;
        } else {
            _item.lookingFor = _cursor.getString(_cursorIndexOfLookingFor);
        }
        // getFloat is used for all three heights, so values come back at float precision.
        _item.height = _cursor.getFloat(_cursorIndexOfHeight);
        _item.heightInches = _cursor.getFloat(_cursorIndexOfHeightInches);
        _item.heightCm = _cursor.getFloat(_cursorIndexOfHeightCm);
        if (_cursor.isNull(_cursorIndexOfUnitsOfHeight)) {
            _item.unitsOfHeight = null;
        } else {
            _item.unitsOfHeight = _cursor.getString(_cursorIndexOfUnitsOfHeight);
        }
        final String _tmpbodyType;
        if (_cursor.isNull(_cursorIndexOfBodyType)) {
            _tmpbodyType = null;
        } else {
            _tmpbodyType = _cursor.getString(_cursorIndexOfBodyType);
        }
        // Each profile property from bodyType to educationDegree is rebuilt with
        // toUserProfileProperty.
        _item.bodyType = __twineTypeConverters.toUserProfileProperty(_tmpbodyType);
        final String _tmpmaritalStatus;
        if (_cursor.isNull(_cursorIndexOfMaritalStatus)) {
            _tmpmaritalStatus = null;
        } else {
            _tmpmaritalStatus = _cursor.getString(_cursorIndexOfMaritalStatus);
        }
        _item.maritalStatus = __twineTypeConverters.toUserProfileProperty(_tmpmaritalStatus);
        final String _tmphaveChildren;
        if (_cursor.isNull(_cursorIndexOfHaveChildren)) {
            _tmphaveChildren = null;
        } else {
            _tmphaveChildren = _cursor.getString(_cursorIndexOfHaveChildren);
        }
        _item.haveChildren = __twineTypeConverters.toUserProfileProperty(_tmphaveChildren);
        final String _tmpwantChildren;
        if (_cursor.isNull(_cursorIndexOfWantChildren)) {
            _tmpwantChildren = null;
        } else {
            _tmpwantChildren = _cursor.getString(_cursorIndexOfWantChildren);
        }
        _item.wantChildren = __twineTypeConverters.toUserProfileProperty(_tmpwantChildren);
        final String _tmpsmoke;
        if (_cursor.isNull(_cursorIndexOfSmoke)) {
            _tmpsmoke = null;
        } else {
            _tmpsmoke = _cursor.getString(_cursorIndexOfSmoke);
        }
        _item.smoke = __twineTypeConverters.toUserProfileProperty(_tmpsmoke);
        final String _tmpdrink;
        if (_cursor.isNull(_cursorIndexOfDrink)) {
            _tmpdrink = null;
        } else {
            _tmpdrink = _cursor.getString(_cursorIndexOfDrink);
        }
        _item.drink = __twineTypeConverters.toUserProfileProperty(_tmpdrink);
        final String _tmpzodiac;
        if (_cursor.isNull(_cursorIndexOfZodiac)) {
            _tmpzodiac = null;
        } else {
            _tmpzodiac = _cursor.getString(_cursorIndexOfZodiac);
        }
        _item.zodiac = __twineTypeConverters.toUserProfileProperty(_tmpzodiac);
        final String _tmppersonalityType;
        if (_cursor.isNull(_cursorIndexOfPersonalityType)) {
            _tmppersonalityType = null;
        } else {
            _tmppersonalityType = _cursor.getString(_cursorIndexOfPersonalityType);
        }
        _item.personalityType = __twineTypeConverters.toUserProfileProperty(_tmppersonalityType);
        final String _tmpexercise;
        if (_cursor.isNull(_cursorIndexOfExercise)) {
            _tmpexercise = null;
        } else {
            _tmpexercise = _cursor.getString(_cursorIndexOfExercise);
        }
        _item.exercise = __twineTypeConverters.toUserProfileProperty(_tmpexercise);
        final String _tmpdietaryPreference;
        if (_cursor.isNull(_cursorIndexOfDietaryPreference)) {
            _tmpdietaryPreference = null;
        } else {
            _tmpdietaryPreference = _cursor.getString(_cursorIndexOfDietaryPreference);
        }
        _item.dietaryPreference = __twineTypeConverters.toUserProfileProperty(_tmpdietaryPreference);
        final String _tmpsleepingHabit;
        if (_cursor.isNull(_cursorIndexOfSleepingHabit)) {
            _tmpsleepingHabit = null;
        } else {
            _tmpsleepingHabit = _cursor.getString(_cursorIndexOfSleepingHabit);
        }
        _item.sleepingHabit = __twineTypeConverters.toUserProfileProperty(_tmpsleepingHabit);
        final String _tmpeducationDegree;
        if (_cursor.isNull(_cursorIndexOfEducationDegree)) {
            _tmpeducationDegree = null;
        } else {
            _tmpeducationDegree = _cursor.getString(_cursorIndexOfEducationDegree);
        }
        _item.educationDegree = __twineTypeConverters.toUserProfileProperty(_tmpeducationDegree);
        if (_cursor.isNull(_cursorIndexOfEducation)) {
            _item.education = null;
        } else {
            _item.education = _cursor.getString(_cursorIndexOfEducation);
        }
        final String _tmpiAmHereFor;
        if (_cursor.isNull(_cursorIndexOfIAmHereFor)) {
            _tmpiAmHereFor = null;
        } else {
            _tmpiAmHereFor = _cursor.getString(_cursorIndexOfIAmHereFor);
        }
        // These are rebuilt as profile-property lists, matching fromUserProfilePropertyList on the
        // bind side.
        _item.iAmHereFor = __twineTypeConverters.toUserProfilePropertyList(_tmpiAmHereFor);
        final String _tmploveLanguages;
        if (_cursor.isNull(_cursorIndexOfLoveLanguages)) {
            _tmploveLanguages = null;
        } else {
            _tmploveLanguages = _cursor.getString(_cursorIndexOfLoveLanguages);
        }
        _item.loveLanguages = __twineTypeConverters.toUserProfilePropertyList(_tmploveLanguages);
        final String _tmpfavoritePets;
        if (_cursor.isNull(_cursorIndexOfFavoritePets)) {
            _tmpfavoritePets = null;
        } else {
            _tmpfavoritePets = _cursor.getString(_cursorIndexOfFavoritePets);
        }
        _item.favoritePets = __twineTypeConverters.toUserProfilePropertyList(_tmpfavoritePets);
        final String _tmpethnicitiesInfo;
        if (_cursor.isNull(_cursorIndexOfEthnicitiesInfo)) {
            _tmpethnicitiesInfo = null;
        } else {
            _tmpethnicitiesInfo = _cursor.getString(_cursorIndexOfEthnicitiesInfo);
        }
        _item.ethnicitiesInfo = __twineTypeConverters.toUserProfilePropertyList(_tmpethnicitiesInfo);
        final String _tmpethnicities;
        if (_cursor.isNull(_cursorIndexOfEthnicities)) {
            _tmpethnicities = null;
        } else {
            _tmpethnicities = _cursor.getString(_cursorIndexOfEthnicities);
        }
        // ethnicities is a plain string list, not the property list read just before it.
        _item.ethnicities = __twineTypeConverters.toStringList(_tmpethnicities);
        final String _tmpinterests;
        if (_cursor.isNull(_cursorIndexOfInterests)) {
            _tmpinterests = null;
        } else {
            _tmpinterests = _cursor.getString(_cursorIndexOfInterests);
        }
        _item.interests = __twineTypeConverters.toUserProfilePropertyList(_tmpinterests);
        final String _tmpaboutMeSuggestions;
        if (_cursor.isNull(_cursorIndexOfAboutMeSuggestions)) {
            _tmpaboutMeSuggestions = null;
        } else {
            _tmpaboutMeSuggestions = _cursor.getString(_cursorIndexOfAboutMeSuggestions);
        }
        _item.aboutMeSuggestions = __twineTypeConverters.toStringList(_tmpaboutMeSuggestions);
        final String _tmpicebreakerSuggestions;
        if (_cursor.isNull(_cursorIndexOfIcebreakerSuggestions)) {
            _tmpicebreakerSuggestions = null;
        } else {
            _tmpicebreakerSuggestions = _cursor.getString(_cursorIndexOfIcebreakerSuggestions);
        }
        _item.icebreakerSuggestions = __twineTypeConverters.toStringList(_tmpicebreakerSuggestions);
        if (_cursor.isNull(_cursorIndexOfNextVideoRewardableTimeUtc)) {
            _item.nextVideoRewardableTimeUtc = null;
        } else {
            _item.nextVideoRewardableTimeUtc = _cursor.getString(_cursorIndexOfNextVideoRewardableTimeUtc);
        }
        if (_cursor.isNull(_cursorIndexOfNextSurveyRewardableTimeUtc)) {
            _item.nextSurveyRewardableTimeUtc = null;
        } else {
            _item.nextSurveyRewardableTimeUtc = _cursor.getString(_cursorIndexOfNextSurveyRewardableTimeUtc);
        }
        if (_cursor.isNull(_cursorIndexOfLanguagePreference)) {
            _item.languagePreference = null;
        } else {
            _item.languagePreference = _cursor.getString(_cursorIndexOfLanguagePreference);
        }
        final String _tmpabTest;
        if (_cursor.isNull(_cursorIndexOfAbTest)) {
            _tmpabTest = null;
        } else {
            _tmpabTest = _cursor.getString(_cursorIndexOfAbTest);
        }
        // The A/B test object and the discounts are rebuilt from text.
        _item.abTest = __twineTypeConverters.toABTest(_tmpabTest);
        final String _tmpdiscounts;
        if (_cursor.isNull(_cursorIndexOfDiscounts)) {
            _tmpdiscounts = null;
        } else {
            _tmpdiscounts = _cursor.getString(_cursorIndexOfDiscounts);
        }
        _item.discounts = __twineTypeConverters.toDiscountRewardList(_tmpdiscounts);
        // Test mode and verification flags are set through their setters.
        _item.setTestModeEnabled(_cursor.getInt(_cursorIndexOfIsTestModeEnabled) != 0);
        _item.setVerified(_cursor.getInt(_cursorIndexOfIsVerified) != 0);
        final String _tmpverificationResult;
        if (_cursor.isNull(_cursorIndexOfVerificationResult)) {
            _tmpverificationResult = null;
        } else {
            _tmpverificationResult = _cursor.getString(_cursorIndexOfVerificationResult);
        }
        // The verification result object is rebuilt from its text column.
        _item.verificationResult = __twineTypeConverters.toVerificationResult(_tmpverificationResult);
        if (_cursor.isNull(_cursorIndexOfSamplePhotoUrl)) {
            _item.samplePhotoUrl = null;
        } else {
            _item.samplePhotoUrl = _cursor.getString(_cursorIndexOfSamplePhotoUrl);
        }
        final String _tmpphotoSetting;
        if (_cursor.isNull(_cursorIndexOfPhotoSetting)) {
            _tmpphotoSetting = null;
        } else {
            _tmpphotoSetting = _cursor.getString(_cursorIndexOfPhotoSetting);
        }
        _item.photoSetting = __twineTypeConverters.toPhotoSetting(_tmpphotoSetting);
        final String _tmpscreenViewTracking;
        if (_cursor.isNull(_cursorIndexOfScreenViewTracking)) {
            _tmpscreenViewTracking = null;
        } else {
            _tmpscreenViewTracking = _cursor.getString(_cursorIndexOfScreenViewTracking);
        }
        _item.screenViewTracking = __twineTypeConverters.toScreenViewTracking(_tmpscreenViewTracking);
        final String _tmpsaleEventCampaign;
        if (_cursor.isNull(_cursorIndexOfSaleEventCampaign)) {
            _tmpsaleEventCampaign = null;
        } else {
            _tmpsaleEventCampaign = _cursor.getString(_cursorIndexOfSaleEventCampaign);
        }
        _item.saleEventCampaign = __twineTypeConverters.toSaleEventCampaign(_tmpsaleEventCampaign);
        // A primitive int, never null.
        _item.dailyCoinsLoginBonus = _cursor.getInt(_cursorIndexOfDailyCoinsLoginBonus);
        if (_cursor.isNull(_cursorIndexOfPreventUploadingMediaUntil)) {
            _item.preventUploadingMediaUntil = null;
        } else {
            _item.preventUploadingMediaUntil = _cursor.getString(_cursorIndexOfPreventUploadingMediaUntil);
        }
        final String _tmpwarningInfo;
        if (_cursor.isNull(_cursorIndexOfWarningInfo)) {
            _tmpwarningInfo = null;
        } else {
            _tmpwarningInfo = _cursor.getString(_cursorIndexOfWarningInfo);
        }
        _item.warningInfo = __twineTypeConverters.toWarningInfo(_tmpwarningInfo);
        if (_cursor.isNull(_cursorIndexOfPaidAmount)) {
            _item.paidAmount = null;
        } else {
            _item.paidAmount = _cursor.getString(_cursorIndexOfPaidAmount);
        }
        if (_cursor.isNull(_cursorIndexOfAbGroup)) {
            _item.abGroup = null;
        } else {
            _item.abGroup = _cursor.getString(_cursorIndexOfAbGroup);
        }
        _item.setEncounterZodiacEnabled(_cursor.getInt(_cursorIndexOfIsEncounterZodiacEnabled) != 0);
        _item.setEncounterPersonalityEnabled(_cursor.getInt(_cursorIndexOfIsEncounterPersonalityEnabled) != 0);
        _item.unreadCharmsCount = _cursor.getInt(_cursorIndexOfUnreadCharmsCount);
        final String _tmpsayHiCountMap;
        if (_cursor.isNull(_cursorIndexOfSayHiCountMap)) {
            _tmpsayHiCountMap = null;
        } else {
            _tmpsayHiCountMap = _cursor.getString(_cursorIndexOfSayHiCountMap);
        }
        // The say-hi map is rebuilt from text. No null check is applied.
        _item.sayHiCountMap = __twineTypeConverters.toIntegerMap(_tmpsayHiCountMap);
        final String _tmpmatchIds;
        if (_cursor.isNull(_cursorIndexOfMatchIds)) {
            _tmpmatchIds = null;
        } else {
            _tmpmatchIds = _cursor.getString(_cursorIndexOfMatchIds);
        }
        // matchIds may be null. flagIds, read next with the same converter, may not.
        _item.matchIds = __twineTypeConverters.toIntegerList(_tmpmatchIds);
        final String _tmpflagIds;
        if (_cursor.isNull(_cursorIndexOfFlagIds)) {
            _tmpflagIds = null;
        } else {
            _tmpflagIds = _cursor.getString(_cursorIndexOfFlagIds);
        }
        // A null list for flagIds fails the whole read with IllegalStateException.
        final ArrayList<Integer> _tmpflagIdsValue = __twineTypeConverters.toIntegerList(_tmpflagIds);
        if (_tmpflagIdsValue == null) {
            throw new IllegalStateException("Expected NON-NULL 'ArrayList<Integer>', but it was NULL.");
        }
        _item.setFlagIds(_tmpflagIdsValue);
        final String _tmpremindedUserIds;
        if (_cursor.isNull(_cursorIndexOfRemindedUserIds)) {
            _tmpremindedUserIds = null;
        } else {
            _tmpremindedUserIds = _cursor.getString(_cursorIndexOfRemindedUserIds);
        }
        // remindedUserIds must convert back to a non-null int[], like blockedUserIds.
        final int[] _tmpremindedUserIdsValue = __twineTypeConverters.toIntArray(_tmpremindedUserIds);
        if (_tmpremindedUserIdsValue == null) {
            throw new IllegalStateException("Expected NON-NULL 'int[]', but it was NULL.");
        }
        _item.remindedUserIds = _tmpremindedUserIdsValue;
        // The last five flags are set through setters, from value != 0.
        _item.setLoadSaleEventCampaign(_cursor.getInt(_cursorIndexOfIsLoadSaleEventCampaign) != 0);
        _item.setLoadMyFansCount(_cursor.getInt(_cursorIndexOfIsLoadMyFansCount) != 0);
        _item.setLoadWhoViewedMeCount(_cursor.getInt(_cursorIndexOfIsLoadWhoViewedMeCount) != 0);
        _item.setSupportOnOffUnlockFansByCoin(_cursor.getInt(_cursorIndexOfIsSupportOnOffUnlockFansByCoin) != 0);
        _item.setSupportRandomSamplePhoto(_cursor.getInt(_cursorIndexOfIsSupportRandomSamplePhoto) != 0);
        return _item;
    }

    // Called once per row by __readFeedUsers and by the single-row reads. It looks every column
    // index up again on each call.
    private FeedUser __readFeedUser(final Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
        final int _cursorIndexOfInboxUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "inboxUserId");
        final int _cursorIndexOfPrimaryVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryVideoId");
        final int _cursorIndexOfPrimaryPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryPhotoId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfYearOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "yearOfBirth");
        final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
        final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
        final int _cursorIndexOfAboutMe = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutMe");
        final int _cursorIndexOfLookingFor = CursorUtil.getColumnIndexOrThrow(_cursor, "lookingFor");
        final int _cursorIndexOfHeightInches = CursorUtil.getColumnIndexOrThrow(_cursor, "heightInches");
        final int _cursorIndexOfHeightCm = CursorUtil.getColumnIndexOrThrow(_cursor, "heightCm");
        final int _cursorIndexOfReligion = CursorUtil.getColumnIndexOrThrow(_cursor, "religion");
        final int _cursorIndexOfProfession = CursorUtil.getColumnIndexOrThrow(_cursor, "profession");
        final int _cursorIndexOfPrimaryPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryPhoto");
        final int _cursorIndexOfPrimaryVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryVideo");
        final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "photos");
        final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
        final int _cursorIndexOfQuestionsAndAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "questionsAndAnswers");
        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
        final int _cursorIndexOfIAmHereFor = CursorUtil.getColumnIndexOrThrow(_cursor, "iAmHereFor");
        final int _cursorIndexOfBodyType = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyType");
        final int _cursorIndexOfEthnicities = CursorUtil.getColumnIndexOrThrow(_cursor, "ethnicities");
        final int _cursorIndexOfMaritalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "maritalStatus");
        final int _cursorIndexOfHaveChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "haveChildren");
        final int _cursorIndexOfWantChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "wantChildren");
        final int _cursorIndexOfInterestedIns = CursorUtil.getColumnIndexOrThrow(_cursor, "interestedIns");
        final int _cursorIndexOfEducation = CursorUtil.getColumnIndexOrThrow(_cursor, "education");
        final int _cursorIndexOfLanguagesIKnow = CursorUtil.getColumnIndexOrThrow(_cursor, "languagesIKnow");
        final int _cursorIndexOfZodiac = CursorUtil.getColumnIndexOrThrow(_cursor, "zodiac");
        final int _cursorIndexOfPersonalityType = CursorUtil.getColumnIndexOrThrow(_cursor, "personalityType");
        final int _cursorIndexOfLoveLanguages = CursorUtil.getColumnIndexOrThrow(_cursor, "loveLanguages");
        final int _cursorIndexOfDrink = CursorUtil.getColumnIndexOrThrow(_cursor, "drink");
        final int _cursorIndexOfSmoke = CursorUtil.getColumnIndexOrThrow(_cursor, "smoke");
        final int _cursorIndexOfFavoritePets = CursorUtil.getColumnIndexOrThrow(_cursor, "favoritePets");
        final int _cursorIndexOfExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise");
        final int _cursorIndexOfDietaryPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "dietaryPreference");
        final int _cursorIndexOfSleepingHabit = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepingHabit");
        final int _cursorIndexOfUserSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "userSetting");
        final int _cursorIndexOfTestModeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "testModeInfo");
        final int _cursorIndexOfInteractionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "interactionInfo");
        final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
        final int _cursorIndexOfLikeSource = CursorUtil.getColumnIndexOrThrow(_cursor, "likeSource");
        final int _cursorIndexOfIsUnlockFanVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlockFanVisible");
        final int _cursorIndexOfIsUnlockViewedMeVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlockViewedMeVisible");
        final int _cursorIndexOfIsMatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isMatched");
        final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
        final int _cursorIndexOfIsLoading = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoading");
        final int _cursorIndexOfIsHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "isHeader");
        final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
        final int _cursorIndexOfCacheTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheTime");
        final int _cursorIndexOfLoadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedTime");
        final int _cursorIndexOfIsUnViewFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnViewFeed");
        final int _cursorIndexOfIsReminded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminded");
        // A fresh FeedUser per row. The fields follow the same order as the bind.
        final FeedUser _item = new FeedUser();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfUserStatus)) {
            _item.userStatus = null;
        } else {
            _item.userStatus = _cursor.getString(_cursorIndexOfUserStatus);
        }
        // The primitive ints are read with no null case.
        _item.inboxUserId = _cursor.getInt(_cursorIndexOfInboxUserId);
        _item.primaryVideoId = _cursor.getInt(_cursorIndexOfPrimaryVideoId);
        _item.primaryPhotoId = _cursor.getInt(_cursorIndexOfPrimaryPhotoId);
        // No isNull check: a NULL name comes back from the cursor as null.
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.yearOfBirth = _cursor.getInt(_cursorIndexOfYearOfBirth);
        if (_cursor.isNull(_cursorIndexOfGender)) {
            _item.gender = null;
        } else {
            _item.gender = _cursor.getString(_cursorIndexOfGender);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
            _item.location = null;
        } else {
            _item.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfAboutMe)) {
            _item.aboutMe = null;
        } else {
            _item.aboutMe = _cursor.getString(_cursorIndexOfAboutMe);
        }
        if (_cursor.isNull(_cursorIndexOfLookingFor)) {
            _item.lookingFor = null;
        } else {
            _item.lookingFor = _cursor.getString(_cursorIndexOfLookingFor);
        }
        // Heights are read as floats.
        _item.heightInches = _cursor.getFloat(_cursorIndexOfHeightInches);
        _item.heightCm = _cursor.getFloat(_cursorIndexOfHeightCm);
        if (_cursor.isNull(_cursorIndexOfReligion)) {
            _item.religion = null;
        } else {
            _item.religion = _cursor.getString(_cursorIndexOfReligion);
        }
        if (_cursor.isNull(_cursorIndexOfProfession)) {
            _item.profession = null;
        } else {
            _item.profession = _cursor.getString(_cursorIndexOfProfession);
        }
        final String _tmpprimaryPhoto;
        if (_cursor.isNull(_cursorIndexOfPrimaryPhoto)) {
            _tmpprimaryPhoto = null;
        } else {
            _tmpprimaryPhoto = _cursor.getString(_cursorIndexOfPrimaryPhoto);
        }
        // The primary photo and video are single objects rebuilt from text.
        _item.primaryPhoto = __twineTypeConverters.toUserPhoto(_tmpprimaryPhoto);
        final String _tmpprimaryVideo;
        if (_cursor.isNull(_cursorIndexOfPrimaryVideo)) {
            _tmpprimaryVideo = null;
        } else {
            _tmpprimaryVideo = _cursor.getString(_cursorIndexOfPrimaryVideo);
        }
        _item.primaryVideo = __twineTypeConverters.toUserVideo(_tmpprimaryVideo);
        final String _tmpphotos;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
            _tmpphotos = null;
        } else {
            _tmpphotos = _cursor.getString(_cursorIndexOfPhotos);
        }
        _item.photos = __twineTypeConverters.toUserPhotoList(_tmpphotos);
        final String _tmpvideos;
        if (_cursor.isNull(_cursorIndexOfVideos)) {
            _tmpvideos = null;
        } else {
            _tmpvideos = _cursor.getString(_cursorIndexOfVideos);
        }
        _item.videos = __twineTypeConverters.toUserVideoList(_tmpvideos);
        final String _tmpquestionsAndAnswers;
        if (_cursor.isNull(_cursorIndexOfQuestionsAndAnswers)) {
            _tmpquestionsAndAnswers = null;
        } else {
            _tmpquestionsAndAnswers = _cursor.getString(_cursorIndexOfQuestionsAndAnswers);
        }
        _item.questionsAndAnswers = __twineTypeConverters.toUserQuestionAnswerList(_tmpquestionsAndAnswers);
        final String _tmptags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
            _tmptags = null;
        } else {
            _tmptags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.tags = __twineTypeConverters.toUserTagList(_tmptags);
        final String _tmpiAmHereFor;
        if (_cursor.isNull(_cursorIndexOfIAmHereFor)) {
            _tmpiAmHereFor = null;
        } else {
            _tmpiAmHereFor = _cursor.getString(_cursorIndexOfIAmHereFor);
        }
        // A plain string list here, not the profile-property list User uses.
        _item.iAmHereFor = __twineTypeConverters.toStringList(_tmpiAmHereFor);
        // The single-choice fields are plain strings in this table.
        if (_cursor.isNull(_cursorIndexOfBodyType)) {
            _item.bodyType = null;
        } else {
            _item.bodyType = _cursor.getString(_cursorIndexOfBodyType);
        }
        final String _tmpethnicities;
        if (_cursor.isNull(_cursorIndexOfEthnicities)) {
            _tmpethnicities = null;
        } else {
            _tmpethnicities = _cursor.getString(_cursorIndexOfEthnicities);
        }
        _item.ethnicities = __twineTypeConverters.toStringList(_tmpethnicities);
        if (_cursor.isNull(_cursorIndexOfMaritalStatus)) {
            _item.maritalStatus = null;
        } else {
            _item.maritalStatus = _cursor.getString(_cursorIndexOfMaritalStatus);
        }
        if (_cursor.isNull(_cursorIndexOfHaveChildren)) {
            _item.haveChildren = null;
        } else {
            _item.haveChildren = _cursor.getString(_cursorIndexOfHaveChildren);
        }
        if (_cursor.isNull(_cursorIndexOfWantChildren)) {
            _item.wantChildren = null;
        } else {
            _item.wantChildren = _cursor.getString(_cursorIndexOfWantChildren);
        }
        final String _tmpinterestedIns;
        if (_cursor.isNull(_cursorIndexOfInterestedIns)) {
            _tmpinterestedIns = null;
        } else {
            _tmpinterestedIns = _cursor.getString(_cursorIndexOfInterestedIns);
        }
        // interestedIns is rebuilt as a string list.
        _item.interestedIns = __twineTypeConverters.toStringList(_tmpinterestedIns);
        if (_cursor.isNull(_cursorIndexOfEducation)) {
            _item.education = null;
        } else {
            _item.education = _cursor.getString(_cursorIndexOfEducation);
        }
        final String _tmplanguagesIKnow;
        if (_cursor.isNull(_cursorIndexOfLanguagesIKnow)) {
            _tmplanguagesIKnow = null;
        } else {
            _tmplanguagesIKnow = _cursor.getString(_cursorIndexOfLanguagesIKnow);
        }
        _item.languagesIKnow = __twineTypeConverters.toStringList(_tmplanguagesIKnow);
        if (_cursor.isNull(_cursorIndexOfZodiac)) {
            _item.zodiac = null;
        } else {
            _item.zodiac = _cursor.getString(_cursorIndexOfZodiac);
        }
        if (_cursor.isNull(_cursorIndexOfPersonalityType)) {
            _item.personalityType = null;
        } else {
            _item.personalityType = _cursor.getString(_cursorIndexOfPersonalityType);
        }
        final String _tmploveLanguages;
        if (_cursor.isNull(_cursorIndexOfLoveLanguages)) {
            _tmploveLanguages = null;
        } else {
            _tmploveLanguages = _cursor.getString(_cursorIndexOfLoveLanguages);
        }
        _item.loveLanguages = __twineTypeConverters.toStringList(_tmploveLanguages);
        if (_cursor.isNull(_cursorIndexOfDrink)) {
            _item.drink = null;
        } else {
            _item.drink = _cursor.getString(_cursorIndexOfDrink);
        }
        if (_cursor.isNull(_cursorIndexOfSmoke)) {
            _item.smoke = null;
        } else {
            _item.smoke = _cursor.getString(_cursorIndexOfSmoke);
        }
        final String _tmpfavoritePets;
        if (_cursor.isNull(_cursorIndexOfFavoritePets)) {
            _tmpfavoritePets = null;
        } else {
            _tmpfavoritePets = _cursor.getString(_cursorIndexOfFavoritePets);
        }
        _item.favoritePets = __twineTypeConverters.toStringList(_tmpfavoritePets);
        if (_cursor.isNull(_cursorIndexOfExercise)) {
            _item.exercise = null;
        } else {
            _item.exercise = _cursor.getString(_cursorIndexOfExercise);
        }
        if (_cursor.isNull(_cursorIndexOfDietaryPreference)) {
            _item.dietaryPreference = null;
        } else {
            _item.dietaryPreference = _cursor.getString(_cursorIndexOfDietaryPreference);
        }
        if (_cursor.isNull(_cursorIndexOfSleepingHabit)) {
            _item.sleepingHabit = null;
        } else {
            _item.sleepingHabit = _cursor.getString(_cursorIndexOfSleepingHabit);
        }
        final String _tmpuserSetting;
        if (_cursor.isNull(_cursorIndexOfUserSetting)) {
            _tmpuserSetting = null;
        } else {
            _tmpuserSetting = _cursor.getString(_cursorIndexOfUserSetting);
        }
        // User settings are rebuilt with the same converter as in __readUser.
        _item.userSetting = __twineTypeConverters.toUserSetting(_tmpuserSetting);
        final String _tmptestModeInfo;
        if (_cursor.isNull(_cursorIndexOfTestModeInfo)) {
            _tmptestModeInfo = null;
        } else {
            _tmptestModeInfo = _cursor.getString(_cursorIndexOfTestModeInfo);
        }
        // Test-mode and interaction info are rebuilt from text. A NULL column reaches the
        // converter as null.
        _item.testModeInfo = __twineTypeConverters.toTestModeInfo(_tmptestModeInfo);
        final String _tmpinteractionInfo;
        if (_cursor.isNull(_cursorIndexOfInteractionInfo)) {
            _tmpinteractionInfo = null;
        } else {
            _tmpinteractionInfo = _cursor.getString(_cursorIndexOfInteractionInfo);
        }
        _item.interactionInfo = __twineTypeConverters.toInteractionInfo(_tmpinteractionInfo);
        // isVerified is set through its setter.
        _item.setVerified(_cursor.getInt(_cursorIndexOfIsVerified) != 0);
        if (_cursor.isNull(_cursorIndexOfLikeSource)) {
            _item.likeSource = null;
        } else {
            _item.likeSource = _cursor.getString(_cursorIndexOfLikeSource);
        }
        // The visibility flags are set through setters from value != 0.
        _item.setUnlockFanVisible(_cursor.getInt(_cursorIndexOfIsUnlockFanVisible) != 0);
        _item.setUnlockViewedMeVisible(_cursor.getInt(_cursorIndexOfIsUnlockViewedMeVisible) != 0);
        // These five are plain fields, set straight from value != 0, display state included.
        _item.isMatched = _cursor.getInt(_cursorIndexOfIsMatched) != 0;
        _item.isFlagged = _cursor.getInt(_cursorIndexOfIsFlagged) != 0;
        _item.isLoading = _cursor.getInt(_cursorIndexOfIsLoading) != 0;
        _item.isHeader = _cursor.getInt(_cursorIndexOfIsHeader) != 0;
        _item.isWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        // cacheTime and loadedTime are read back as longs, exactly as stored.
        _item.cacheTime = _cursor.getLong(_cursorIndexOfCacheTime);
        _item.loadedTime = _cursor.getLong(_cursorIndexOfLoadedTime);
        // The last two flags are set through setters.
        _item.setUnViewFeed(_cursor.getInt(_cursorIndexOfIsUnViewFeed) != 0);
        _item.setReminded(_cursor.getInt(_cursorIndexOfIsReminded) != 0);
        return _item;
    }

    // Maps one charm row. Called per row by getAllCharms and once by getCharm.
    private Charm __readCharm(final Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfFeedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUserId");
        final int _cursorIndexOfReceiverFeedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverFeedUserId");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
        final int _cursorIndexOfViewedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "viewedAt");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfProfilePhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePhotoUrl");
        final int _cursorIndexOfLatestCharmedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "latestCharmedAt");
        final int _cursorIndexOfUnViewedCharmsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unViewedCharmsCount");
        final int _cursorIndexOfRewardableCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardableCoins");
        final int _cursorIndexOfReceivedRewardableCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "receivedRewardableCoins");
        final int _cursorIndexOfSummaryMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryMessage");
        final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
        final int _cursorIndexOfIsUserVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserVerified");
        final Charm _item = new Charm();
        // The ids are primitive ints read with no null case.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.feedUserId = _cursor.getInt(_cursorIndexOfFeedUserId);
        _item.receiverFeedUserId = _cursor.getInt(_cursorIndexOfReceiverFeedUserId);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _item.createdAt = null;
        } else {
            _item.createdAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
            _item.updatedAt = null;
        } else {
            _item.updatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfViewedAt)) {
            _item.viewedAt = null;
        } else {
            _item.viewedAt = _cursor.getString(_cursorIndexOfViewedAt);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
            _item.name = null;
        } else {
            _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfProfilePhotoUrl)) {
            _item.profilePhotoUrl = null;
        } else {
            _item.profilePhotoUrl = _cursor.getString(_cursorIndexOfProfilePhotoUrl);
        }
        // latestCharmedAt comes back as the stored string, ready to be used as the next page
        // offset.
        if (_cursor.isNull(_cursorIndexOfLatestCharmedAt)) {
            _item.latestCharmedAt = null;
        } else {
            _item.latestCharmedAt = _cursor.getString(_cursorIndexOfLatestCharmedAt);
        }
        // The counts are primitive ints.
        _item.unViewedCharmsCount = _cursor.getInt(_cursorIndexOfUnViewedCharmsCount);
        _item.rewardableCoins = _cursor.getInt(_cursorIndexOfRewardableCoins);
        _item.receivedRewardableCoins = _cursor.getInt(_cursorIndexOfReceivedRewardableCoins);
        if (_cursor.isNull(_cursorIndexOfSummaryMessage)) {
            _item.summaryMessage = null;
        } else {
            _item.summaryMessage = _cursor.getString(_cursorIndexOfSummaryMessage);
        }
        if (_cursor.isNull(_cursorIndexOfMessage)) {
            _item.message = null;
        } else {
            _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        // A stored 1, or any non-zero value, gives true.
        _item.setUserVerified(_cursor.getInt(_cursorIndexOfIsUserVerified) != 0);
        return _item;
    }

    // Maps one pending upload row. Called per row by getAllFileUploads.
    private FileUploadData __readFileUploadData(final Cursor _cursor) {
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
        final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
        final int _cursorIndexOfS3PreSignedPosts = CursorUtil.getColumnIndexOrThrow(_cursor, "s3PreSignedPosts");
        final int _cursorIndexOfFromScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "fromScreen");
        final FileUploadData _item = new FileUploadData();
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // The filename key is read with no isNull check, mirroring the bind that always writes it.
        _item.filename = _cursor.getString(_cursorIndexOfFilename);
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
            _item.localPath = null;
        } else {
            _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final String _tmps3PreSignedPosts;
        if (_cursor.isNull(_cursorIndexOfS3PreSignedPosts)) {
            _tmps3PreSignedPosts = null;
        } else {
            _tmps3PreSignedPosts = _cursor.getString(_cursorIndexOfS3PreSignedPosts);
        }
        // The pre-signed post list is rebuilt from text. A NULL column reaches the converter as
        // null.
        _item.s3PreSignedPosts = __twineTypeConverters.toS3PreSignedPostList(_tmps3PreSignedPosts);
        if (_cursor.isNull(_cursorIndexOfFromScreen)) {
            _item.fromScreen = null;
        } else {
            _item.fromScreen = _cursor.getString(_cursorIndexOfFromScreen);
        }
        return _item;
    }

    // Maps one notification row, for getAllNotifications and getNotification.
    private Notification __readNotification(final Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
        final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
        final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
        final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
        final Notification _item = new Notification();
        // id and groupId are longs, read with no null case.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
            _item.message = null;
        } else {
            _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        // Any non-zero isRead value marks the notification read.
        _item.setRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
        final String _tmpdata;
        if (_cursor.isNull(_cursorIndexOfData)) {
            _tmpdata = null;
        } else {
            _tmpdata = _cursor.getString(_cursorIndexOfData);
        }
        // The payload is rebuilt from text. A NULL column reaches the converter as null.
        _item.data = __twineTypeConverters.toNotificationInfo(_tmpdata);
        return _item;
    }
}
