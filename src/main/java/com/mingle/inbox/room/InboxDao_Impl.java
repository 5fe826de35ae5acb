/*
 * Maps InboxConversation and InboxMessageReported objects to and from two SQLite tables through
 * Room. Insertion adapters bind each field to a positional INSERT OR REPLACE statement, a pooled
 * statement deletes a conversation by id, and the read methods walk a Cursor back into new
 * objects. The users, messages, seen-time and integer-array fields go through the four converter
 * instances, which turn them into TEXT on write and back on read, so both directions must use the
 * same converter. Writes run inside a transaction on the owning RoomDatabase. getAllConversations
 * defers its query to an RxJava Single, while the other methods run on the calling thread.
 */
package com.mingle.inbox.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessageReported;
import com.mingle.inbox.room.converters.ArrayIntegerConverter;
import com.mingle.inbox.room.converters.InboxListConverter;
import com.mingle.inbox.room.converters.InboxMessageListConverter;
import com.mingle.inbox.room.converters.InboxSeenTimeListConverter;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class InboxDao_Impl implements InboxDao {
  /**
   * Owns the connection, the transactions and the statement pool that every method here uses.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole conversation row, and INSERT OR REPLACE replaces any existing row that has the
   * same id.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInboxConversation;

  /**
   * Writes one reported message id per row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInboxMessageReported;

  /**
   * Converters shared by the bind and read paths: each from... method runs on insert and its
   * matching to... method runs on read.
   */
  private final InboxListConverter usersConverter = new InboxListConverter();

  private final InboxMessageListConverter messagesConverter = new InboxMessageListConverter();

  private final InboxSeenTimeListConverter seenTimeConverter = new InboxSeenTimeListConverter();

  private final ArrayIntegerConverter encounterConverter = new ArrayIntegerConverter();

  /**
   * Pooled DELETE statement; each acquire must be paired with a release so the statement goes back
   * to the pool.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  public InboxDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInboxConversation = new EntityInsertionAdapter<InboxConversation>(__db) {
      @Override
      protected String createQuery() {
        // Twelve placeholders in column order; the bind indexes 1 to 12 below must follow this
        // order, so adding a column means changing both.
        return "INSERT OR REPLACE INTO `inbox_conversation` (`id`,`name`,`status`,`conversationSource`,`compatibilityDescription`,`users`,`messages`,`seenTimestamp`,`lastMessageCreatedAt`,`newMessagesCount`,`encounterLikeByUserIds`,`shouldMarkConversationAsSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, InboxConversation value) {
        // id is the primary key, so a second insert with the same id replaces the earlier row
        // instead of failing.
        stmt.bindLong(1, value.id);
        // Each nullable text column is checked first and bound as SQL NULL when the field is null.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.status == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.status);
        }
        if (value.conversationSource == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.conversationSource);
        }
        if (value.compatibilityDescription == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.compatibilityDescription);
        }
        final String _tmp;
        // Users are stored as one TEXT value made by the converter; the users column is NOT NULL
        // in the schema, so this string has to be non-null.
        _tmp = usersConverter.fromInboxUserList(value.users);
        stmt.bindString(6, _tmp);
        final String _tmp_1;
        _tmp_1 = messagesConverter.fromInboxMessageList(value.messages);
        stmt.bindString(7, _tmp_1);
        final String _tmp_2;
        _tmp_2 = seenTimeConverter.fromInboxSeenTimeList(value.seenTimestamp);
        stmt.bindString(8, _tmp_2);
        if (value.lastMessageCreatedAt == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.lastMessageCreatedAt);
        }
        // A primitive int column, so it is bound directly with no null check.
        stmt.bindLong(10, value.newMessagesCount);
        final String _tmp_3;
        _tmp_3 = encounterConverter.fromIntArray(value.encounterLikeByUserIds);
        stmt.bindString(11, _tmp_3);
        final int _tmp_4;
        // The boolean is stored as INTEGER: true becomes 1 and false becomes 0, and reads treat
        // any nonzero value as true.
        _tmp_4 = value.shouldMarkConversationAsSeen() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
      }
    };
    this.__insertionAdapterOfInboxMessageReported = new EntityInsertionAdapter<InboxMessageReported>(__db) {
      @Override
      protected String createQuery() {
        // Reporting the same messageId twice replaces the row, so the table holds each id at most
        // once.
        return "INSERT OR REPLACE INTO `inbox_message_reported` (`messageId`) VALUES (?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, InboxMessageReported value) {
        stmt.bindLong(1, value.messageId);
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes at most one row because id is the primary key; an id with no row deletes nothing
        // and raises no error.
        final String _query = "Delete from inbox_conversation where id=?";
        return _query;
      }
    };
  }

  // This DAO needs no type converters supplied from outside the database.
  public static List getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public void insertConversations(final List<InboxConversation> conversations) {
    // Throws if the caller is inside a suspending transaction, where this blocking transaction
    // must not start.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go into one transaction, so a failure part-way rolls back every insert in the
      // list; an empty list inserts nothing.
      __insertionAdapterOfInboxConversation.insert(conversations);
      // Without this mark, endTransaction rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteConversation(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement comes from a shared pool, and the outer finally returns it even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction opens; the query has only the one placeholder, at
    // index 1.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteConversation.release(_stmt);
    }
  }

  @Override
  public Long insertReported(final InboxMessageReported inboxMessageReported) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the inserted row; messageId is the table's single INTEGER
      // primary key, so reporting message 42 returns 42.
      Long _result = __insertionAdapterOfInboxMessageReported.insertAndReturnId(inboxMessageReported);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long insertConversation(final InboxConversation conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned rowid equals the conversation id, because id is the table's single INTEGER
      // primary key.
      Long _result = __insertionAdapterOfInboxConversation.insertAndReturnId(conversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<InboxConversation>> getAllConversations() {
    final String _sql = "select * from inbox_conversation";
    // The query takes no bind arguments; it is a pooled object that is released only in finalize
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs when the Single is subscribed, not when this method returns; it emits one
    // list per subscription and does not follow later table changes.
    return RxRoom.createSingle(new Callable<List<InboxConversation>>() {
      @Override
      public List<InboxConversation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before the loop, and a missing column
          // throws instead of giving -1.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfConversationSource = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSource");
          final int _cursorIndexOfCompatibilityDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "compatibilityDescription");
          final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
          final int _cursorIndexOfMessages = CursorUtil.getColumnIndexOrThrow(_cursor, "messages");
          final int _cursorIndexOfSeenTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "seenTimestamp");
          final int _cursorIndexOfLastMessageCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageCreatedAt");
          final int _cursorIndexOfNewMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "newMessagesCount");
          final int _cursorIndexOfEncounterLikeByUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "encounterLikeByUserIds");
          final int _cursorIndexOfShouldMarkConversationAsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldMarkConversationAsSeen");
          // Sized from the row count; an empty table gives an empty list, not null.
          final List<InboxConversation> _result = new ArrayList<InboxConversation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final InboxConversation _item;
            _item = new InboxConversation();
            // id and newMessagesCount are NOT NULL columns, so they are read without a null check.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _item.status = null;
            } else {
              _item.status = _cursor.getString(_cursorIndexOfStatus);
            }
            if (_cursor.isNull(_cursorIndexOfConversationSource)) {
              _item.conversationSource = null;
            } else {
              _item.conversationSource = _cursor.getString(_cursorIndexOfConversationSource);
            }
            if (_cursor.isNull(_cursorIndexOfCompatibilityDescription)) {
              _item.compatibilityDescription = null;
            } else {
              _item.compatibilityDescription = _cursor.getString(_cursorIndexOfCompatibilityDescription);
            }
            final String _tmp;
            // users, messages and seenTimestamp are read as strings (null for a NULL column) and
            // passed straight to the converters, which decide what a null string becomes.
            _tmp = _cursor.getString(_cursorIndexOfUsers);
            _item.users = usersConverter.toInboxUserList(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfMessages);
            _item.messages = messagesConverter.toInboxMessageList(_tmp_1);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSeenTimestamp);
            _item.seenTimestamp = seenTimeConverter.toInboxSeenTimeList(_tmp_2);
            if (_cursor.isNull(_cursorIndexOfLastMessageCreatedAt)) {
              _item.lastMessageCreatedAt = null;
            } else {
              _item.lastMessageCreatedAt = _cursor.getString(_cursorIndexOfLastMessageCreatedAt);
            }
            _item.newMessagesCount = _cursor.getInt(_cursorIndexOfNewMessagesCount);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfEncounterLikeByUserIds);
            _item.encounterLikeByUserIds = encounterConverter.toIntArray(_tmp_3);
            final boolean _tmp_4;
            // Any nonzero stored value reads back as true, matching the 1 or 0 written by bind.
            _tmp_4 = _cursor.getInt(_cursorIndexOfShouldMarkConversationAsSeen) != 0;
            _item.setShouldMarkConversationAsSeen(_tmp_4);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a converter throws part-way through a row.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query may run again on each subscription, so it is released here rather than after
        // the first run.
        _statement.release();
      }
    });
  }

  @Override
  public boolean hasReported(final long messageId) {
    // EXISTS always yields one row holding 1 or 0, so the false fallback below only covers a
    // cursor that has no rows.
    final String _sql = "SELECT EXISTS(SELECT * FROM inbox_message_reported WHERE messageId=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled query are both freed even if reading throws.
      _statement.release();
    }
  }

  @Override
  public InboxConversation getConversation(final int id) {
    // id is the primary key, so at most one row matches and only the first row is read.
    final String _sql = "select * from inbox_conversation where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfConversationSource = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSource");
      final int _cursorIndexOfCompatibilityDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "compatibilityDescription");
      final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
      final int _cursorIndexOfMessages = CursorUtil.getColumnIndexOrThrow(_cursor, "messages");
      final int _cursorIndexOfSeenTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "seenTimestamp");
      final int _cursorIndexOfLastMessageCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageCreatedAt");
      final int _cursorIndexOfNewMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "newMessagesCount");
      final int _cursorIndexOfEncounterLikeByUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "encounterLikeByUserIds");
      final int _cursorIndexOfShouldMarkConversationAsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldMarkConversationAsSeen");
      final InboxConversation _result;
      // When no row matches, the method returns null rather than throwing, so callers must check
      // for null.
      if(_cursor.moveToFirst()) {
        _result = new InboxConversation();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        if (_cursor.isNull(_cursorIndexOfConversationSource)) {
          _result.conversationSource = null;
        } else {
          _result.conversationSource = _cursor.getString(_cursorIndexOfConversationSource);
        }
        if (_cursor.isNull(_cursorIndexOfCompatibilityDescription)) {
          _result.compatibilityDescription = null;
        } else {
          _result.compatibilityDescription = _cursor.getString(_cursorIndexOfCompatibilityDescription);
        }
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUsers);
        _result.users = usersConverter.toInboxUserList(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfMessages);
        _result.messages = messagesConverter.toInboxMessageList(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSeenTimestamp);
        _result.seenTimestamp = seenTimeConverter.toInboxSeenTimeList(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfLastMessageCreatedAt)) {
          _result.lastMessageCreatedAt = null;
        } else {
          _result.lastMessageCreatedAt = _cursor.getString(_cursorIndexOfLastMessageCreatedAt);
        }
        _result.newMessagesCount = _cursor.getInt(_cursorIndexOfNewMessagesCount);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEncounterLikeByUserIds);
        _result.encounterLikeByUserIds = encounterConverter.toIntArray(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShouldMarkConversationAsSeen) != 0;
        _result.setShouldMarkConversationAsSeen(_tmp_4);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
