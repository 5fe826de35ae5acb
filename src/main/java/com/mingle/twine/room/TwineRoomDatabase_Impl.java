/*
 * Sets up the app's local SQLite store through the Room library, covering the five tables user,
 * feed_user, charm, file_upload_data and notification. Room's initialisation calls
 * createOpenHelper and createInvalidationTracker. When the file is first opened, the
 * RoomOpenHelper callback built here does one of two things: for a new file it runs
 * createAllTables and then onCreate; for an older file it runs migrations, onValidateSchema and
 * onPostMigrate. After either path, onOpen stores the handle in the inherited mDatabase field and
 * starts change tracking. The same table list must stay in step across the CREATE statements, the
 * drop, validation, tracker and clear code, and the column maps. getTwineDao lazily creates the
 * one data access object it hands out.
 */
package com.mingle.twine.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The raw Map, Set and List return types in the overrides near the end would otherwise raise
 * unchecked warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TwineRoomDatabase_Impl extends TwineRoomDatabase {
    // The field is volatile so the unlocked read in getTwineDao sees a fully built object that
    // another thread published inside the synchronized block.
    private volatile TwineDao _twineDao;

    // Builds the SQLite open helper from the builder's configuration. The callback below decides
    // at open time whether to create the schema, migrate it or only validate it. Room calls this
    // during initialisation, before any query, and then uses the returned helper for every
    // connection.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 100 passed to the delegate is the schema version; RoomOpenHelper compares it with
        // the file's stored user_version to choose between create, upgrade and downgrade. The two
        // hash strings passed after the delegate are checked on open against the value stored in
        // room_master_table. The first one must stay identical to the literal written in
        // createAllTables, or opening an existing file fails.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(100) {
            // Runs only for a file that has no schema yet, or right after dropAllTables during a
            // destructive migration. IF NOT EXISTS keeps a rerun from failing on tables that
            // already exist.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column name, type and NOT NULL flag here must match the user entry built
                // in onValidateSchema. For example, blockedUserIds is TEXT NOT NULL in both
                // places; if only one side changes, validation reports a mismatch. Columns
                // declared INTEGER without NOT NULL, such as lookingForMinAge, accept null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `googleUserId` TEXT, `name` TEXT, `email` TEXT, `aboutMe` TEXT, `profession` TEXT, `primaryVideoId` INTEGER NOT NULL, `primaryPhotoId` INTEGER NOT NULL, `createdAt` TEXT, `deviceId` TEXT, `authToken` TEXT, `mainAuthToken` TEXT, `yearOfBirth` INTEGER NOT NULL, `inboxUserId` INTEGER NOT NULL, `blockedUserIds` TEXT NOT NULL, `userStatus` TEXT, `photos` TEXT, `videos` TEXT, `channelSetting` TEXT, `userSetting` TEXT, `credits` INTEGER NOT NULL, `myFansCount` INTEGER NOT NULL, `whoViewedMeCount` INTEGER NOT NULL, `unlockedFansPaymentType` TEXT, `unlockedFansUntil` TEXT, `remainingFansToUnlockToday` INTEGER NOT NULL, `remainingViewedMeToUnlockToday` INTEGER NOT NULL, `remainingSayHiToSendToday` INTEGER NOT NULL, `branchioUrl` TEXT, `religion` TEXT, `isFeedSearchHidden` INTEGER NOT NULL, `isLifetimePowerAccount` INTEGER NOT NULL, `powerAccountActiveUntil` TEXT, `nextPowerAccountRenewableTimeUtc` TEXT, `isUploadVideoBonusClaimed` INTEGER NOT NULL, `isInviteFriendBonusClaimed` INTEGER NOT NULL, `mainDeviceId` TEXT, `canLogout` INTEGER NOT NULL, `labelIds` TEXT, `tags` TEXT, `isDeleteAllTags` INTEGER NOT NULL, `lookingForMinAge` INTEGER, `lookingForMaxAge` INTEGER, `lookingForDistance` INTEGER, `lookingForCountries` TEXT, `lookingGlobally` INTEGER, `countryCode` TEXT, `location` TEXT, `isFeedIgnoreLimitedCountries` INTEGER NOT NULL, `defaultRichPackage` TEXT, `languagesIKnow` TEXT, `questionsAndAnswers` TEXT, `genderInfo` TEXT, `gender` TEXT, `lookingForInfo` TEXT, `lookingFor` TEXT, `height` REAL NOT NULL, `heightInches` REAL NOT NULL, `heightCm` REAL NOT NULL, `unitsOfHeight` TEXT, `bodyType` TEXT, `maritalStatus` TEXT, `haveChildren` TEXT, `wantChildren` TEXT, `smoke` TEXT, `drink` TEXT, `zodiac` TEXT, `personalityType` TEXT, `exercise` TEXT, `dietaryPreference` TEXT, `sleepingHabit` TEXT, `educationDegree` TEXT, `education` TEXT, `iAmHereFor` TEXT, `loveLanguages` TEXT, `favoritePets` TEXT, `ethnicitiesInfo` TEXT, `ethnicities` TEXT, `interests` TEXT, `aboutMeSuggestions` TEXT, `icebreakerSuggestions` TEXT, `nextVideoRewardableTimeUtc` TEXT, `nextSurveyRewardableTimeUtc` TEXT, `languagePreference` TEXT, `abTest` TEXT, `discounts` TEXT, `isTestModeEnabled` INTEGER NOT NULL, `isVerified` INTEGER NOT NULL, `verificationResult` TEXT, `samplePhotoUrl` TEXT, `photoSetting` TEXT, `screenViewTracking` TEXT, `saleEventCampaign` TEXT, `dailyCoinsLoginBonus` INTEGER NOT NULL, `preventUploadingMediaUntil` TEXT, `warningInfo` TEXT, `paidAmount` TEXT, `abGroup` TEXT, `isEncounterZodiacEnabled` INTEGER NOT NULL, `isEncounterPersonalityEnabled` INTEGER NOT NULL, `unreadCharmsCount` INTEGER NOT NULL, `sayHiCountMap` TEXT, `matchIds` TEXT, `flagIds` TEXT NOT NULL, `remindedUserIds` TEXT NOT NULL, `isLoadSaleEventCampaign` INTEGER NOT NULL, `isLoadMyFansCount` INTEGER NOT NULL, `isLoadWhoViewedMeCount` INTEGER NOT NULL, `isSupportOnOffUnlockFansByCoin` INTEGER NOT NULL, `isSupportRandomSamplePhoto` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Here name is TEXT NOT NULL, unlike the nullable name in user, so an insert with
                // a null name into this table is rejected by SQLite.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_user` (`id` INTEGER NOT NULL, `userStatus` TEXT, `inboxUserId` INTEGER NOT NULL, `primaryVideoId` INTEGER NOT NULL, `primaryPhotoId` INTEGER NOT NULL, `name` TEXT NOT NULL, `yearOfBirth` INTEGER NOT NULL, `gender` TEXT, `location` TEXT, `aboutMe` TEXT, `lookingFor` TEXT, `heightInches` REAL NOT NULL, `heightCm` REAL NOT NULL, `religion` TEXT, `profession` TEXT, `primaryPhoto` TEXT, `primaryVideo` TEXT, `photos` TEXT, `videos` TEXT, `questionsAndAnswers` TEXT, `tags` TEXT, `iAmHereFor` TEXT, `bodyType` TEXT, `ethnicities` TEXT, `maritalStatus` TEXT, `haveChildren` TEXT, `wantChildren` TEXT, `interestedIns` TEXT, `education` TEXT, `languagesIKnow` TEXT, `zodiac` TEXT, `personalityType` TEXT, `loveLanguages` TEXT, `drink` TEXT, `smoke` TEXT, `favoritePets` TEXT, `exercise` TEXT, `dietaryPreference` TEXT, `sleepingHabit` TEXT, `userSetting` TEXT, `testModeInfo` TEXT, `interactionInfo` TEXT, `isVerified` INTEGER NOT NULL, `likeSource` TEXT, `isUnlockFanVisible` INTEGER NOT NULL, `isUnlockViewedMeVisible` INTEGER NOT NULL, `isMatched` INTEGER NOT NULL, `isFlagged` INTEGER NOT NULL, `isLoading` INTEGER NOT NULL, `isHeader` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `cacheTime` INTEGER NOT NULL, `loadedTime` INTEGER NOT NULL, `isUnViewFeed` INTEGER NOT NULL, `isReminded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // feedUserId and receiverFeedUserId are plain integer columns with no REFERENCES
                // clause, so SQLite does not check that the ids exist in feed_user.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `charm` (`id` INTEGER NOT NULL, `feedUserId` INTEGER NOT NULL, `receiverFeedUserId` INTEGER NOT NULL, `createdAt` TEXT, `updatedAt` TEXT, `viewedAt` TEXT, `name` TEXT, `profilePhotoUrl` TEXT, `latestCharmedAt` TEXT, `unViewedCharmsCount` INTEGER NOT NULL, `rewardableCoins` INTEGER NOT NULL, `receivedRewardableCoins` INTEGER NOT NULL, `summaryMessage` TEXT, `message` TEXT, `isUserVerified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The primary key is filename, not id. Two rows may share an id if their filenames
                // differ, and a second row with an existing filename hits the primary key
                // conflict.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `file_upload_data` (`type` INTEGER NOT NULL, `id` INTEGER NOT NULL, `filename` TEXT NOT NULL, `localPath` TEXT, `s3PreSignedPosts` TEXT, `fromScreen` TEXT, PRIMARY KEY(`filename`))");
                // Only this table uses AUTOINCREMENT, so SQLite assigns ids that are not reused
                // after rows are deleted. The id is the key column, declared inline rather than in
                // a trailing PRIMARY KEY clause.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `data` TEXT)");
                // This bookkeeping table holds the schema identity hash; RoomOpenHelper reads it
                // on every open of an existing file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The row with id 42 is the one RoomOpenHelper reads back. INSERT OR REPLACE
                // overwrites an older hash left in the same row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8ebe899a445498545e0335c3e08fb394')");
            }

            // Called during a destructive migration before createAllTables. It removes every
            // entity table, which loses all stored data. No table declares a foreign key, so the
            // drop order has no effect.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `user`");
                _db.execSQL("DROP TABLE IF EXISTS `feed_user`");
                _db.execSQL("DROP TABLE IF EXISTS `charm`");
                _db.execSQL("DROP TABLE IF EXISTS `file_upload_data`");
                _db.execSQL("DROP TABLE IF EXISTS `notification`");
                // mCallbacks is inherited and stays null when the builder registered no callbacks,
                // so the check avoids a NullPointerException.
                if (mCallbacks != null) {
                    // The size is cached once; callbacks are notified in registration order with
                    // the same handle.
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once for a new file, after createAllTables, so registered callbacks can seed
            // data into tables that already exist.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after creation or migration and validation have finished.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle must be stored before the tracker and callbacks run, because they may
                // issue queries through the database object.
                mDatabase = _db;
                // Prepares the tracking table and triggers for the tables listed in
                // createInvalidationTracker; without this step, observers would not be notified of
                // writes.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Empty because the schema has no full-text tables whose sync triggers would need
            // recreating after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Runs before any migration step.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any full-text sync triggers left in the file so that migrations altering
                // tables do not fire stale triggers.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Called after migrations on an existing file. For each table it builds the expected
            // layout, reads the actual layout from the file and compares them. It returns on the
            // first mismatch, so a problem in charm is only reported after user and feed_user
            // pass. A false result makes RoomOpenHelper throw IllegalStateException carrying the
            // message built here.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The initial capacity of 110 equals the number of user columns put below. The map
                // is keyed by column name, so each name must be unique.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(110);
                // The Column arguments are: name, type affinity, not-null flag, position in the
                // primary key (1 means first key column, 0 means not part of the key), default
                // value, and the source marker. For id, the values are INTEGER, not null, and key
                // position 1, matching PRIMARY KEY(`id`).
                _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("googleUserId", new TableInfo.Column("googleUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("aboutMe", new TableInfo.Column("aboutMe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("profession", new TableInfo.Column("profession", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("primaryVideoId", new TableInfo.Column("primaryVideoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("primaryPhotoId", new TableInfo.Column("primaryPhotoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("authToken", new TableInfo.Column("authToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("mainAuthToken", new TableInfo.Column("mainAuthToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("yearOfBirth", new TableInfo.Column("yearOfBirth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("inboxUserId", new TableInfo.Column("inboxUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Marked not null to match TEXT NOT NULL in createAllTables. flagIds and
                // remindedUserIds follow the same rule.
                _columnsUser.put("blockedUserIds", new TableInfo.Column("blockedUserIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("userStatus", new TableInfo.Column("userStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("photos", new TableInfo.Column("photos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("videos", new TableInfo.Column("videos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("channelSetting", new TableInfo.Column("channelSetting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("userSetting", new TableInfo.Column("userSetting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("credits", new TableInfo.Column("credits", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("myFansCount", new TableInfo.Column("myFansCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("whoViewedMeCount", new TableInfo.Column("whoViewedMeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("unlockedFansPaymentType", new TableInfo.Column("unlockedFansPaymentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("unlockedFansUntil", new TableInfo.Column("unlockedFansUntil", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("remainingFansToUnlockToday", new TableInfo.Column("remainingFansToUnlockToday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("remainingViewedMeToUnlockToday", new TableInfo.Column("remainingViewedMeToUnlockToday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("remainingSayHiToSendToday", new TableInfo.Column("remainingSayHiToSendToday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("branchioUrl", new TableInfo.Column("branchioUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("religion", new TableInfo.Column("religion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isFeedSearchHidden", new TableInfo.Column("isFeedSearchHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isLifetimePowerAccount", new TableInfo.Column("isLifetimePowerAccount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("powerAccountActiveUntil", new TableInfo.Column("powerAccountActiveUntil", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("nextPowerAccountRenewableTimeUtc", new TableInfo.Column("nextPowerAccountRenewableTimeUtc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isUploadVideoBonusClaimed", new TableInfo.Column("isUploadVideoBonusClaimed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isInviteFriendBonusClaimed", new TableInfo.Column("isInviteFriendBonusClaimed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("mainDeviceId", new TableInfo.Column("mainDeviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("canLogout", new TableInfo.Column("canLogout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("labelIds", new TableInfo.Column("labelIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isDeleteAllTags", new TableInfo.Column("isDeleteAllTags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Not-null is false, matching the bare INTEGER declaration, so a stored null
                // passes validation. The same holds for lookingForMaxAge, lookingForDistance and
                // lookingGlobally.
                _columnsUser.put("lookingForMinAge", new TableInfo.Column("lookingForMinAge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lookingForMaxAge", new TableInfo.Column("lookingForMaxAge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lookingForDistance", new TableInfo.Column("lookingForDistance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lookingForCountries", new TableInfo.Column("lookingForCountries", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lookingGlobally", new TableInfo.Column("lookingGlobally", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isFeedIgnoreLimitedCountries", new TableInfo.Column("isFeedIgnoreLimitedCountries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("defaultRichPackage", new TableInfo.Column("defaultRichPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("languagesIKnow", new TableInfo.Column("languagesIKnow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("questionsAndAnswers", new TableInfo.Column("questionsAndAnswers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("genderInfo", new TableInfo.Column("genderInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lookingForInfo", new TableInfo.Column("lookingForInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("lookingFor", new TableInfo.Column("lookingFor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The three height columns use REAL affinity with not null, matching REAL NOT NULL
                // in the CREATE statement.
                _columnsUser.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("heightInches", new TableInfo.Column("heightInches", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("heightCm", new TableInfo.Column("heightCm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("unitsOfHeight", new TableInfo.Column("unitsOfHeight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("bodyType", new TableInfo.Column("bodyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("maritalStatus", new TableInfo.Column("maritalStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("haveChildren", new TableInfo.Column("haveChildren", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("wantChildren", new TableInfo.Column("wantChildren", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("smoke", new TableInfo.Column("smoke", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("drink", new TableInfo.Column("drink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("zodiac", new TableInfo.Column("zodiac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("personalityType", new TableInfo.Column("personalityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("exercise", new TableInfo.Column("exercise", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("dietaryPreference", new TableInfo.Column("dietaryPreference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("sleepingHabit", new TableInfo.Column("sleepingHabit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("educationDegree", new TableInfo.Column("educationDegree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("education", new TableInfo.Column("education", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("iAmHereFor", new TableInfo.Column("iAmHereFor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("loveLanguages", new TableInfo.Column("loveLanguages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("favoritePets", new TableInfo.Column("favoritePets", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("ethnicitiesInfo", new TableInfo.Column("ethnicitiesInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("ethnicities", new TableInfo.Column("ethnicities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("interests", new TableInfo.Column("interests", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("aboutMeSuggestions", new TableInfo.Column("aboutMeSuggestions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("icebreakerSuggestions", new TableInfo.Column("icebreakerSuggestions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("nextVideoRewardableTimeUtc", new TableInfo.Column("nextVideoRewardableTimeUtc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("nextSurveyRewardableTimeUtc", new TableInfo.Column("nextSurveyRewardableTimeUtc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("languagePreference", new TableInfo.Column("languagePreference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("abTest", new TableInfo.Column("abTest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("discounts", new TableInfo.Column("discounts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isTestModeEnabled", new TableInfo.Column("isTestModeEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isVerified", new TableInfo.Column("isVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("verificationResult", new TableInfo.Column("verificationResult", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("samplePhotoUrl", new TableInfo.Column("samplePhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("photoSetting", new TableInfo.Column("photoSetting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("screenViewTracking", new TableInfo.Column("screenViewTracking", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("saleEventCampaign", new TableInfo.Column("saleEventCampaign", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("dailyCoinsLoginBonus", new TableInfo.Column("dailyCoinsLoginBonus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("preventUploadingMediaUntil", new TableInfo.Column("preventUploadingMediaUntil", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("warningInfo", new TableInfo.Column("warningInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("paidAmount", new TableInfo.Column("paidAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("abGroup", new TableInfo.Column("abGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isEncounterZodiacEnabled", new TableInfo.Column("isEncounterZodiacEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isEncounterPersonalityEnabled", new TableInfo.Column("isEncounterPersonalityEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("unreadCharmsCount", new TableInfo.Column("unreadCharmsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("sayHiCountMap", new TableInfo.Column("sayHiCountMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("matchIds", new TableInfo.Column("matchIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("flagIds", new TableInfo.Column("flagIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("remindedUserIds", new TableInfo.Column("remindedUserIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isLoadSaleEventCampaign", new TableInfo.Column("isLoadSaleEventCampaign", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isLoadMyFansCount", new TableInfo.Column("isLoadMyFansCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isLoadWhoViewedMeCount", new TableInfo.Column("isLoadWhoViewedMeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isSupportOnOffUnlockFansByCoin", new TableInfo.Column("isSupportOnOffUnlockFansByCoin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("isSupportRandomSamplePhoto", new TableInfo.Column("isSupportRandomSamplePhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The user table declares no foreign keys or indices, so both expected sets are
                // empty.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                // The expected description combines the table name with the column map and the two
                // empty sets.
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                // Reads the actual columns, keys and indices of user from the open file; a missing
                // table comes back with no columns and so fails the comparison.
                final TableInfo _existingUser = TableInfo.read(_db, "user");
                // Equality compares the table name, the column map and the foreign keys, so a
                // single column with a different type or nullability makes the whole table
                // mismatch.
                if (!_infoUser.equals(_existingUser)) {
                    // The message starts with the table name and its model class, then prints the
                    // expected and found layouts so the differing column can be spotted.
                    return new RoomOpenHelper.ValidationResult(false, "user(com.mingle.twine.models.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // The initial capacity of 55 equals the number of feed_user columns put below.
                final HashMap<String, TableInfo.Column> _columnsFeedUser = new HashMap<String, TableInfo.Column>(55);
                _columnsFeedUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("userStatus", new TableInfo.Column("userStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("inboxUserId", new TableInfo.Column("inboxUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("primaryVideoId", new TableInfo.Column("primaryVideoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("primaryPhotoId", new TableInfo.Column("primaryPhotoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Not null is true here, matching `name` TEXT NOT NULL in the feed_user CREATE
                // statement.
                _columnsFeedUser.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("yearOfBirth", new TableInfo.Column("yearOfBirth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("aboutMe", new TableInfo.Column("aboutMe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("lookingFor", new TableInfo.Column("lookingFor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("heightInches", new TableInfo.Column("heightInches", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("heightCm", new TableInfo.Column("heightCm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("religion", new TableInfo.Column("religion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("profession", new TableInfo.Column("profession", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("primaryPhoto", new TableInfo.Column("primaryPhoto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("primaryVideo", new TableInfo.Column("primaryVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("photos", new TableInfo.Column("photos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("videos", new TableInfo.Column("videos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("questionsAndAnswers", new TableInfo.Column("questionsAndAnswers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("iAmHereFor", new TableInfo.Column("iAmHereFor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("bodyType", new TableInfo.Column("bodyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("ethnicities", new TableInfo.Column("ethnicities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("maritalStatus", new TableInfo.Column("maritalStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("haveChildren", new TableInfo.Column("haveChildren", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("wantChildren", new TableInfo.Column("wantChildren", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("interestedIns", new TableInfo.Column("interestedIns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("education", new TableInfo.Column("education", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("languagesIKnow", new TableInfo.Column("languagesIKnow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("zodiac", new TableInfo.Column("zodiac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("personalityType", new TableInfo.Column("personalityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("loveLanguages", new TableInfo.Column("loveLanguages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("drink", new TableInfo.Column("drink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("smoke", new TableInfo.Column("smoke", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("favoritePets", new TableInfo.Column("favoritePets", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("exercise", new TableInfo.Column("exercise", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("dietaryPreference", new TableInfo.Column("dietaryPreference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("sleepingHabit", new TableInfo.Column("sleepingHabit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("userSetting", new TableInfo.Column("userSetting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("testModeInfo", new TableInfo.Column("testModeInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("interactionInfo", new TableInfo.Column("interactionInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isVerified", new TableInfo.Column("isVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("likeSource", new TableInfo.Column("likeSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isUnlockFanVisible", new TableInfo.Column("isUnlockFanVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isUnlockViewedMeVisible", new TableInfo.Column("isUnlockViewedMeVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isMatched", new TableInfo.Column("isMatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isFlagged", new TableInfo.Column("isFlagged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isLoading", new TableInfo.Column("isLoading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isHeader", new TableInfo.Column("isHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // cacheTime and loadedTime are INTEGER NOT NULL, so a row cannot hold null for
                // either.
                _columnsFeedUser.put("cacheTime", new TableInfo.Column("cacheTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("loadedTime", new TableInfo.Column("loadedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isUnViewFeed", new TableInfo.Column("isUnViewFeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedUser.put("isReminded", new TableInfo.Column("isReminded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeedUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeedUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFeedUser = new TableInfo("feed_user", _columnsFeedUser, _foreignKeysFeedUser, _indicesFeedUser);
                // Same read and compare as for user, applied to feed_user.
                final TableInfo _existingFeedUser = TableInfo.read(_db, "feed_user");
                if (!_infoFeedUser.equals(_existingFeedUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "feed_user(com.mingle.twine.models.FeedUser).\n"
                            + " Expected:\n" + _infoFeedUser + "\n"
                            + " Found:\n" + _existingFeedUser);
                }
                // The initial capacity of 15 equals the number of charm columns put below.
                final HashMap<String, TableInfo.Column> _columnsCharm = new HashMap<String, TableInfo.Column>(15);
                _columnsCharm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // These id columns have no foreign key entry, which matches the empty charm
                // foreign key set below.
                _columnsCharm.put("feedUserId", new TableInfo.Column("feedUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("receiverFeedUserId", new TableInfo.Column("receiverFeedUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("viewedAt", new TableInfo.Column("viewedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("profilePhotoUrl", new TableInfo.Column("profilePhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("latestCharmedAt", new TableInfo.Column("latestCharmedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("unViewedCharmsCount", new TableInfo.Column("unViewedCharmsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("rewardableCoins", new TableInfo.Column("rewardableCoins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("receivedRewardableCoins", new TableInfo.Column("receivedRewardableCoins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("summaryMessage", new TableInfo.Column("summaryMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCharm.put("isUserVerified", new TableInfo.Column("isUserVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // charm has no foreign keys or indices, so both sets stay empty.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCharm = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCharm = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCharm = new TableInfo("charm", _columnsCharm, _foreignKeysCharm, _indicesCharm);
                final TableInfo _existingCharm = TableInfo.read(_db, "charm");
                if (!_infoCharm.equals(_existingCharm)) {
                    return new RoomOpenHelper.ValidationResult(false, "charm(com.mingle.twine.models.Charm).\n"
                            + " Expected:\n" + _infoCharm + "\n"
                            + " Found:\n" + _existingCharm);
                }
                // The initial capacity of 6 equals the number of file_upload_data columns put
                // below.
                final HashMap<String, TableInfo.Column> _columnsFileUploadData = new HashMap<String, TableInfo.Column>(6);
                _columnsFileUploadData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // id is not null but has key position 0; the key is filename, which has position 1
                // on the next line.
                _columnsFileUploadData.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Key position 1 matches PRIMARY KEY(`filename`); the NOT NULL flag matches the
                // declared column.
                _columnsFileUploadData.put("filename", new TableInfo.Column("filename", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileUploadData.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileUploadData.put("s3PreSignedPosts", new TableInfo.Column("s3PreSignedPosts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileUploadData.put("fromScreen", new TableInfo.Column("fromScreen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFileUploadData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFileUploadData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFileUploadData = new TableInfo("file_upload_data", _columnsFileUploadData, _foreignKeysFileUploadData, _indicesFileUploadData);
                // Same read and compare as for the earlier tables, applied to file_upload_data.
                final TableInfo _existingFileUploadData = TableInfo.read(_db, "file_upload_data");
                if (!_infoFileUploadData.equals(_existingFileUploadData)) {
                    return new RoomOpenHelper.ValidationResult(false, "file_upload_data(com.mingle.twine.models.FileUploadData).\n"
                            + " Expected:\n" + _infoFileUploadData + "\n"
                            + " Found:\n" + _existingFileUploadData);
                }
                // The initial capacity of 6 equals the number of notification columns put below.
                final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(6);
                // Key position 1 matches the inline INTEGER PRIMARY KEY declaration of id in the
                // notification CREATE statement.
                _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotification.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotification.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotification.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotification.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                // Same read and compare as for the earlier tables, applied to notification.
                final TableInfo _existingNotification = TableInfo.read(_db, "notification");
                if (!_infoNotification.equals(_existingNotification)) {
                    return new RoomOpenHelper.ValidationResult(false, "notification(com.mingle.twine.models.Notification).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }
                // Reached only when all five tables match; RoomOpenHelper then goes on to
                // onPostMigrate and onOpen.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "8ebe899a445498545e0335c3e08fb394", "962c5790598a2b5c4185249c794485ff");
        // A null configuration name gives an in-memory database; otherwise the name selects the
        // file. The callback wires the delegate above into the open sequence.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder, either the default framework factory or one supplied
        // by the app, and creates the helper without opening the file yet.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // The first map is empty because there are no full-text shadow tables; the second is empty
    // because no views are declared.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observed queries are only notified about writes to the tables named here. A new table
        // must be added to this list as well as to createAllTables, dropAllTables,
        // onValidateSchema and clearAllTables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","feed_user","charm","file_upload_data","notification");
    }

    // Empties every entity table in one transaction, then compacts the file.
    @Override
    public void clearAllTables() {
        // Throws IllegalStateException on the main thread unless the builder allowed main thread
        // queries.
        super.assertNotMainThread();
        // Opening the writable database here can trigger creation or migration if the file was not
        // yet open.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Using the inherited beginTransaction rather than calling the handle directly lets
            // Room's invalidation tracking run, so observers learn about the deletes when the
            // transaction ends.
            super.beginTransaction();
            // No table has foreign keys, so the order of the five deletes does not matter.
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `feed_user`");
            _db.execSQL("DELETE FROM `charm`");
            _db.execSQL("DELETE FROM `file_upload_data`");
            _db.execSQL("DELETE FROM `notification`");
            // If any DELETE throws before this line, the transaction is never marked successful
            // and endTransaction rolls back all five deletes.
            super.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction on both the success and the failure path.
            super.endTransaction();
            // A full write-ahead-log checkpoint copies the logged pages into the main file so the
            // following VACUUM can shrink it. The returned cursor is closed at once because only
            // the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped while an outer transaction the
            // caller opened is still active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Maps each DAO class to the converter classes it needs, so Room can check at build time that
    // the builder supplied them.
    @Override
    protected Map getRequiredTypeConverters() {
        final HashMap _result = new HashMap();
        // There is a single DAO, so the map has a single entry.
        _result.put(TwineDao.class, TwineDao_Impl.getRequiredConverters());
        return _result;
    }

    // No automatic migrations are declared, so no specs are required and the returned set is
    // empty.
    @Override
    public Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    // The returned list is empty, so schema changes depend only on migrations added through the
    // builder, or on the destructive fallback.
    @Override
    public List getAutoMigrations(
            Map autoMigrationSpecs) {
        return new ArrayList();
    }

    // Double-checked locking creates at most one TwineDao_Impl per database instance and returns
    // that same object on later calls.
    @Override
    public TwineDao getTwineDao() {
        // Fast path: once the field is set, callers return without taking the lock.
        if (_twineDao != null) {
            return _twineDao;
        } else {
            // Locks on the database object, so concurrent first calls are serialised.
            synchronized(this) {
                // Checked again under the lock because another thread may have created the DAO
                // between the unlocked read and acquiring the lock.
                if(_twineDao == null) {
                    _twineDao = new TwineDao_Impl(this);
                }
                return _twineDao;
            }
        }
    }
}
