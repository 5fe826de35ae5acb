/*
 * Supplies the runtime side of InboxDatabase: an open helper that creates, checks and drops the
 * two tables, the invalidation tracker, table clearing and a lazily built DAO. When the file
 * opens, RoomOpenHelper compares the stored identity hash and version with the values passed in
 * here. It calls createAllTables for a new file, onValidateSchema to check the existing tables
 * against the expected columns, and dropAllTables when migration falls back to a rebuild. onOpen
 * stores the connection in mDatabase and starts invalidation tracking before the registered
 * callbacks run.
 */
package com.mingle.inbox.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

@SuppressWarnings("unchecked")
public final class InboxDatabase_Impl extends InboxDatabase {
  /**
   * Built on first use in getInboxDao; volatile for the double-checked lazy setup.
   */
  private volatile InboxDao _inboxDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 13 must match the version in the @Database annotation; if the stored version differs, Room
    // migrates or rebuilds the tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability here must agree with onValidateSchema below and with the
        // bind order in InboxDao_Impl.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inbox_conversation` (`id` INTEGER NOT NULL, `name` TEXT, `status` TEXT, `conversationSource` TEXT, `compatibilityDescription` TEXT, `users` TEXT NOT NULL, `messages` TEXT, `seenTimestamp` TEXT, `lastMessageCreatedAt` TEXT, `newMessagesCount` INTEGER NOT NULL, `encounterLikeByUserIds` TEXT, `shouldMarkConversationAsSeen` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inbox_message_reported` (`messageId` INTEGER NOT NULL, PRIMARY KEY(`messageId`))");
        // room_master_table keeps one row holding the schema identity hash, which later opens
        // compare to detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7cc5e114c6132e577d623d9dee48ed8f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `inbox_conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `inbox_message_reported`");
        // Registered callbacks hear about the rebuild after the tables are dropped; mCallbacks is
        // null when none were added.
        if (InboxDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = InboxDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) InboxDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (InboxDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = InboxDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) InboxDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first, so it is in place before tracking starts and before the
        // callbacks run.
        InboxDatabase_Impl.this.mDatabase = _db;
        InboxDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (InboxDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = InboxDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) InboxDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns: in each Column the boolean marks NOT NULL and the next int is the
        // primary-key position, 1 for id and 0 for the others.
        final HashMap<String, TableInfo.Column> _columnsInboxConversation = new HashMap<String, TableInfo.Column>(12);
        _columnsInboxConversation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInboxConversation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("conversationSource", new TableInfo.Column("conversationSource", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("compatibilityDescription", new TableInfo.Column("compatibilityDescription", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("users", new TableInfo.Column("users", "TEXT", true, 0, null, 1));
        _columnsInboxConversation.put("messages", new TableInfo.Column("messages", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("seenTimestamp", new TableInfo.Column("seenTimestamp", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("lastMessageCreatedAt", new TableInfo.Column("lastMessageCreatedAt", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("newMessagesCount", new TableInfo.Column("newMessagesCount", "INTEGER", true, 0, null, 1));
        _columnsInboxConversation.put("encounterLikeByUserIds", new TableInfo.Column("encounterLikeByUserIds", "TEXT", false, 0, null, 1));
        _columnsInboxConversation.put("shouldMarkConversationAsSeen", new TableInfo.Column("shouldMarkConversationAsSeen", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInboxConversation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInboxConversation = new TableInfo("inbox_conversation", _columnsInboxConversation, _foreignKeysInboxConversation, _indicesInboxConversation);
        final TableInfo _existingInboxConversation = TableInfo.read(_db, "inbox_conversation");
        // Any difference in columns, foreign keys or indices fails validation, with a message
        // showing both the expected and the found table info.
        if (! _infoInboxConversation.equals(_existingInboxConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "inbox_conversation(com.mingle.inbox.model.InboxConversation).\n"
                  + " Expected:\n" + _infoInboxConversation + "\n"
                  + " Found:\n" + _existingInboxConversation);
        }
        final HashMap<String, TableInfo.Column> _columnsInboxMessageReported = new HashMap<String, TableInfo.Column>(1);
        _columnsInboxMessageReported.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxMessageReported = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInboxMessageReported = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInboxMessageReported = new TableInfo("inbox_message_reported", _columnsInboxMessageReported, _foreignKeysInboxMessageReported, _indicesInboxMessageReported);
        final TableInfo _existingInboxMessageReported = TableInfo.read(_db, "inbox_message_reported");
        if (! _infoInboxMessageReported.equals(_existingInboxMessageReported)) {
          return new RoomOpenHelper.ValidationResult(false, "inbox_message_reported(com.mingle.inbox.model.InboxMessageReported).\n"
                  + " Expected:\n" + _infoInboxMessageReported + "\n"
                  + " Found:\n" + _existingInboxMessageReported);
        }
        // Both tables match, so the open continues.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7cc5e114c6132e577d623d9dee48ed8f", "61015b652bc27f337f2fe9266c29f22f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory from the configuration picks the concrete SQLite helper; this method only
    // supplies the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the two entity tables are tracked, with no FTS shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "inbox_conversation","inbox_message_reported");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `inbox_conversation`");
      _db.execSQL("DELETE FROM `inbox_message_reported`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages into the main file
      // and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is open, because
      // SQLite can't vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InboxDao getInboxDao() {
    // Returns the cached DAO without locking once it exists; otherwise it builds it under the
    // lock, at most once.
    if (_inboxDao != null) {
      return _inboxDao;
    } else {
      synchronized(this) {
        if(_inboxDao == null) {
          _inboxDao = new InboxDao_Impl(this);
        }
        return _inboxDao;
      }
    }
  }

  @Override
  public List getAutoMigrations(Map map) {
    // No auto-migrations are declared, so a version change relies on the destructive fallback set
    // in InboxDatabase.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap map = new HashMap<>();
    // Registers InboxDao against its empty list of required converters.
    map.put(InboxDao.class, InboxDao_Impl.getRequiredConverters());
    return map;
  }
}
