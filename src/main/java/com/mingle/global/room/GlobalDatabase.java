package com.mingle.global.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.mingle.global.model.converters.ActionTokenListConverter;
import com.mingle.global.model.response.ActionTokenSettingResponse;

/**
 * Room database at version 4 with one entity table; ActionTokenListConverter handles the settings
 * list. getInstance opens it once per process under a lock.
 */
@Database(entities = {ActionTokenSettingResponse.class}, version = 4) @TypeConverters({ActionTokenListConverter.class}) public abstract class GlobalDatabase extends RoomDatabase {

    private static final Object lock = new Object();

    // volatile so a thread that skips the lock still sees a fully built instance.
    private static volatile GlobalDatabase instance;

    public abstract GlobalDao getGlobalDao();

    public static GlobalDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // On a version change with no migration, Room drops and recreates the tables,
                    // losing stored settings; DAO calls may run on the main thread.
                    instance = Room.databaseBuilder(context, GlobalDatabase.class, "global_room")
                       .fallbackToDestructiveMigration()
                       .allowMainThreadQueries()
                       .build();
                }
            }
        }

        return instance;
    }
}
