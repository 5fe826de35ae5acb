/*
 * Defines the app's Room database over five entity tables (User, FeedUser, Charm, FileUploadData,
 * Notification), with field conversions from TwineTypeConverters. The database is built lazily as
 * one process-wide instance, and callers reach the tables through the DAO it returns.
 */
package com.mingle.twine.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.FileUploadData;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;

@Database(
        entities = {
                User.class,
                FeedUser.class,
                Charm.class,
                FileUploadData.class,
                Notification.class
        },
        version = 100
)
@TypeConverters(TwineTypeConverters.class)
public abstract class TwineRoomDatabase extends RoomDatabase {
    private static volatile TwineRoomDatabase sInstance;
    private static final Object LOCK = new Object();

    public static TwineRoomDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                // This second null check runs under the lock, so two threads that both saw null
                // cannot each build a database; the volatile field makes the finished instance
                // visible to other threads.
                if (sInstance == null) {
                    // After a schema version change with no migration, the destructive fallback
                    // drops and recreates the tables, so stored rows are lost. DAO calls are also
                    // allowed on the main thread.
                    sInstance = Room.databaseBuilder(context, TwineRoomDatabase.class, "twine_room")
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract TwineDao getTwineDao();
}
