/*
 * Declares the Room database for the conversation and reported-message tables, registers the four
 * converters for its DAOs, and hands out one shared instance.
 */
package com.mingle.inbox.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessageReported;
import com.mingle.inbox.room.converters.ArrayIntegerConverter;
import com.mingle.inbox.room.converters.InboxListConverter;
import com.mingle.inbox.room.converters.InboxMessageListConverter;
import com.mingle.inbox.room.converters.InboxSeenTimeListConverter;

@Database(
        entities =
                {
                        InboxConversation.class,
                        InboxMessageReported.class
                },
        version = 13,
        exportSchema = true
)
@TypeConverters({
        InboxListConverter.class,
        InboxMessageListConverter.class,
        InboxSeenTimeListConverter.class,
        ArrayIntegerConverter.class
})
public abstract class InboxDatabase extends RoomDatabase {
    // volatile so that the double-checked lock shows other threads a fully built instance.
    private static volatile InboxDatabase instance;
    private static final Object lock = new Object();

    public static InboxDatabase getInstance(Context context) {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two threads from each building a database.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // With no migrations given, a stored version other than 13 drops and recreates
                    // the tables, losing cached inbox data. The context passed on later calls is
                    // ignored.
                    instance = Room.databaseBuilder(context, InboxDatabase.class, "twine_inbox")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract InboxDao getInboxDao();

}
