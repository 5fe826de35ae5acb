package com.mingle.global.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mingle.global.model.ActionTokenSetting;
import com.mingle.global.model.converters.ActionTokenListConverter;
import com.mingle.global.model.response.ActionTokenSettingResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over the ActionTokenSettingResponse table, backed by one RoomDatabase whose two
 * statement adapters are built once in the constructor and reused. insert and delete each run in
 * their own transaction. getLatest reads at most one row, and ActionTokenListConverter turns the
 * settings list into a string when writing and back into a list when reading.
 */
public final class GlobalDao_Impl implements GlobalDao {
    /**
     * The database shared by both adapters and the query; every operation goes through it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ActionTokenSettingResponse> __insertionAdapterOfActionTokenSettingResponse;

    private final EntityDeletionOrUpdateAdapter<ActionTokenSettingResponse> __deletionAdapterOfActionTokenSettingResponse;

    public GlobalDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Converts settings to a string before binding; a null string binds NULL, but the settings
        // column is NOT NULL in the schema, so that insert fails with a constraint error.
        this.__insertionAdapterOfActionTokenSettingResponse = new EntityInsertionAdapter<ActionTokenSettingResponse>(__db) {
            @Override
            protected String createQuery() {
                // lastChangedAt is the primary key, so inserting a value that already exists
                // replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `ActionTokenSettingResponse` (`settings`,`lastChangedAt`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ActionTokenSettingResponse value) {
                final String _tmp;
                _tmp = ActionTokenListConverter.fromActionTokenList(value.getSettings());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                stmt.bindString(2, value.getLastChangedAt());
            }
        };
        this.__deletionAdapterOfActionTokenSettingResponse = new EntityDeletionOrUpdateAdapter<ActionTokenSettingResponse>(__db) {
            @Override
            protected String createQuery() {
                // Deletes by primary key alone, so only lastChangedAt of the passed object
                // matters.
                return "DELETE FROM `ActionTokenSettingResponse` WHERE `lastChangedAt` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ActionTokenSettingResponse value) {
                stmt.bindString(1, value.getLastChangedAt());
            }
        };
    }

    @Override
    public long insert(ActionTokenSettingResponse setting) {
        // Each write runs in its own transaction; endTransaction() in the finally block ends it, and
        // it commits only if setTransactionSuccessful() was reached.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row; if setTransactionSuccessful is skipped
            // by an exception, nothing is committed.
            long _result = __insertionAdapterOfActionTokenSettingResponse.insertAndReturnId(setting);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ActionTokenSettingResponse setting) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded; a key that isn't present deletes nothing and
            // raises no error.
            __deletionAdapterOfActionTokenSettingResponse.handle(setting);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ActionTokenSettingResponse getLatest() {
        // lastChangedAt is TEXT, so the order is by string comparison: "9" sorts after "10", and
        // the chosen row is the one with the greatest string.
        final String _sql = "SELECT * FROM ActionTokenSettingResponse ORDER BY lastChangedAt DESC LIMIT 1";
        // 0 arguments because the SQL has no placeholders; the statement is released back to the
        // pool in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Throws if the column is absent, so schema drift fails here rather than returning
            // wrong data.
            final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
            final int _cursorIndexOfLastChangedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChangedAt");
            final ActionTokenSettingResponse _result;
            // An empty table leaves moveToFirst false, and null is returned.
            if (_cursor.moveToFirst()) {
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfSettings)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfSettings);
                }
                final ArrayList<ActionTokenSetting> _tmpSettings = ActionTokenListConverter.toActionTokenList(_tmp);
                // A null list from the converter throws instead of building an entity with null
                // settings.
                if (_tmpSettings == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.ArrayList<com.mingle.global.model.ActionTokenSetting>', but it was NULL.");
                }
                final String _tmpLastChangedAt;
                _tmpLastChangedAt = _cursor.getString(_cursorIndexOfLastChangedAt);
                _result = new ActionTokenSettingResponse(_tmpSettings, _tmpLastChangedAt);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on success and on exception, so the cursor is always closed and the statement
            // released.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * GlobalDatabase_Impl uses this empty list to declare that GlobalDao needs no extra type
     * converters.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
