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
 * Room DAO for ActionTokenSettingResponse rows, keyed by lastChangedAt.
 */
public final class GlobalDao_Impl implements GlobalDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ActionTokenSettingResponse> __insertionAdapterOfActionTokenSettingResponse;

    private final EntityDeletionOrUpdateAdapter<ActionTokenSettingResponse> __deletionAdapterOfActionTokenSettingResponse;

    public GlobalDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfActionTokenSettingResponse = new EntityInsertionAdapter<ActionTokenSettingResponse>(__db) {
            @Override
            protected String e() {
                // REPLACE means inserting a row with an existing lastChangedAt overwrites that
                // row.
                return "INSERT OR REPLACE INTO `ActionTokenSettingResponse` (`settings`,`lastChangedAt`) VALUES (?,?)";
            }

            @Override
            protected void i(SupportSQLiteStatement stmt, ActionTokenSettingResponse value) {
                final String _tmp;
                _tmp = ActionTokenListConverter.fromActionTokenList(value.getSettings());
                // A null converted list is bound as SQL NULL, which the NOT NULL settings column
                // will reject.
                if (_tmp == null) {
                    stmt.x0(1);
                } else {
                    stmt.f0(1, _tmp);
                }
                stmt.f0(2, value.getLastChangedAt());
            }
        };
        this.__deletionAdapterOfActionTokenSettingResponse = new EntityDeletionOrUpdateAdapter<ActionTokenSettingResponse>(__db) {
            @Override
            protected String e() {
                // Deletion matches only on the primary key, lastChangedAt.
                return "DELETE FROM `ActionTokenSettingResponse` WHERE `lastChangedAt` = ?";
            }

            @Override
            protected void i(SupportSQLiteStatement stmt, ActionTokenSettingResponse value) {
                stmt.f0(1, value.getLastChangedAt());
            }
        };
    }

    @Override
    public long insert(ActionTokenSettingResponse setting) {
        // Each write runs in its own transaction; j() in the finally block ends it, and it commits
        // only if G() was reached.
        __db.d();
        __db.e();
        try {
            long _result = __insertionAdapterOfActionTokenSettingResponse.l(setting);
            __db.G();
            return _result;
        } finally {
            __db.j();
        }
    }

    @Override
    public void delete(ActionTokenSettingResponse setting) {
        __db.d();
        __db.e();
        try {
            __deletionAdapterOfActionTokenSettingResponse.j(setting);
            __db.G();
        } finally {
            __db.j();
        }
    }

    @Override
    public ActionTokenSettingResponse getLatest() {
        // Newest row by lastChangedAt, compared as TEXT, so ordering is by string and not by time
        // value.
        final String _sql = "SELECT * FROM ActionTokenSettingResponse ORDER BY lastChangedAt DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_sql, 0);
        __db.d();
        final Cursor _cursor = DBUtil.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSettings = CursorUtil.e(_cursor, "settings");
            final int _cursorIndexOfLastChangedAt = CursorUtil.e(_cursor, "lastChangedAt");
            final ActionTokenSettingResponse _result;
            if (_cursor.moveToFirst()) {
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfSettings)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfSettings);
                }
                final ArrayList<ActionTokenSetting> _tmpSettings = ActionTokenListConverter.toActionTokenList(_tmp);
                // A stored settings value that converts to null is a hard error, not an empty
                // result.
                if (_tmpSettings == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.ArrayList<com.mingle.global.model.ActionTokenSetting>', but it was NULL.");
                }
                final String _tmpLastChangedAt;
                _tmpLastChangedAt = _cursor.getString(_cursorIndexOfLastChangedAt);
                _result = new ActionTokenSettingResponse(_tmpSettings, _tmpLastChangedAt);
            } else {
                // An empty table gives null.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and statement are released even when the read throws.
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
