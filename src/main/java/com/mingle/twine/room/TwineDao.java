/*
 * The DAO: the SQL contract for the user, feed user, charm, file upload and notification tables.
 * Writes use REPLACE on conflict, so saving a row again overwrites it. Reads come in three forms:
 * plain blocking calls that must run off the main thread, Single results, and a LiveData that
 * re-queries when feed_user changes. Deletes work by id, id list, group, age or whole table.
 */
package com.mingle.twine.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.FileUploadData;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;

import io.reactivex.Single;

import java.util.List;

/**
 * Room DAO for the app's tables; TwineDao_Impl is its implementation.
 */
@Dao
public interface TwineDao {
    /**
     * The signed-in user, the only row of the user table; null when nobody is stored.
     */
    @Query("SELECT * FROM user LIMIT 1")
    User getUser();

    /**
     * Saving again with the same key overwrites the single stored row instead of adding another.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveUser(User user);

    /**
     * The ids are strings here, while deleteFeedUsers takes Integer ids and observeUser takes an
     * int.
     */
    @Query("SELECT * FROM feed_user WHERE id IN (:ids)")
    Single<List<FeedUser>> getFeedUsers(List<String> ids);

    /**
     * Oldest cacheTime first, which is the order the users were loaded in.
     */
    @Query("SELECT * FROM feed_user ORDER BY cacheTime")
    Single<List<FeedUser>> getAllFeedUsers();

    @Query("SELECT * FROM feed_user WHERE id = :userId")
    FeedUser getFeedUser(String userId);

    /**
     * The LiveData re-runs the query when feed_user changes and emits null while no row matches.
     */
    @Query("SELECT * FROM feed_user WHERE id = :userId")
    LiveData<FeedUser> observeUser(int userId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveFeedUser(FeedUser feedUser);

    /**
     * The whole list is written in one transaction, so a failure leaves none of it written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FeedUser> feedUsers);

    @Query("DELETE FROM feed_user")
    void deleteAllFeedUsers();

    /**
     * An id with no row is ignored. An empty list deletes nothing.
     */
    @Query("DELETE FROM feed_user WHERE id IN (:ids)")
    void deleteFeedUsers(List<Integer> ids);

    @Query("SELECT * FROM charm")
    List<Charm> getAllCharms();

    @Query("SELECT * FROM charm WHERE id = :charmId")
    Charm getCharm(int charmId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveCharm(Charm charm);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveCharms(List<Charm> charms);

    @Query("SELECT * FROM file_upload_data")
    List<FileUploadData> getAllFileUploads();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveFileUpload(FileUploadData data);

    /**
     * Deletes by the entity's primary key. Other fields of data are not used.
     */
    @Delete
    void deleteFileUpload(FileUploadData data);

    /**
     * Newest first.
     */
    @Query("SELECT * FROM notification ORDER BY time DESC")
    List<Notification> getAllNotifications();

    /**
     * When several rows share the groupId, which one comes back is not defined.
     */
    @Query("SELECT * FROM notification WHERE groupId = :groupId LIMIT 1")
    Notification getNotification(long groupId);

    /**
     * The number of unread notifications.
     */
    @Query("SELECT COUNT(*) FROM notification WHERE isRead = 0")
    long getCount();

    /**
     * A notification with id 0 gets a new id; the row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertNotification(Notification notification);

    /**
     * An unknown id updates no row and raises no error.
     */
    @Query("UPDATE notification SET isRead = 1 WHERE id = :id")
    void markNotificationRead(long id);

    @Query("DELETE FROM notification WHERE id = :id")
    void deleteById(long id);

    @Query("DELETE FROM notification WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    @Query("DELETE FROM notification WHERE groupId = :groupId")
    void deleteByGroupId(long groupId);

    /**
     * The comparison is strict: a row whose time equals the argument is kept.
     */
    @Query("DELETE FROM notification WHERE time < :time")
    void deleteOlderThan(long time);
}
