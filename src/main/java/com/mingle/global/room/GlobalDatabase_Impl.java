package com.mingle.global.room;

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

/**
 * Concrete Room database behind GlobalDatabase. Its open helper creates the table and a master row
 * holding the schema hash, checks on open that the existing table matches the expected columns,
 * and forwards lifecycle hooks to any registered callbacks. The invalidation tracker watches the
 * single table, the DAO is created lazily once, and clearAllTables empties the table and compacts
 * the file.
 */
public final class GlobalDatabase_Impl extends GlobalDatabase {
  /**
   * volatile so the lock-free check in getGlobalDao sees a fully constructed DAO.
   */
  private volatile GlobalDao daoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 matches the version declared on GlobalDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key on lastChangedAt is what lets the DAO's INSERT OR REPLACE overwrite a
        // row with the same value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ActionTokenSettingResponse` (`settings` TEXT NOT NULL, `lastChangedAt` TEXT NOT NULL, PRIMARY KEY(`lastChangedAt`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Id 42 keeps a single master row, and the same hash string is passed to RoomOpenHelper
        // below for comparison on open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e5e30e5ff3b0c04a2fb5c146ef0ee02')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After dropping, each callback gets onDestructiveMigration, which is the path taken by
        // the builder's destructive fallback.
        _db.execSQL("DROP TABLE IF EXISTS `ActionTokenSettingResponse`");
        if (GlobalDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GlobalDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GlobalDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (GlobalDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GlobalDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GlobalDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised, since the tracker works
        // on the open database; callbacks run only after both.
        GlobalDatabase_Impl.this.mDatabase = _db;
        GlobalDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (GlobalDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GlobalDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GlobalDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsActionTokenSettingResponse = new HashMap<String, TableInfo.Column>(2);
        // The fourth argument is the primary-key position: 0 means settings is not in the key, and
        // 1 makes lastChangedAt the first key column.
        _columnsActionTokenSettingResponse.put("settings", new TableInfo.Column("settings", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionTokenSettingResponse.put("lastChangedAt", new TableInfo.Column("lastChangedAt", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionTokenSettingResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionTokenSettingResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionTokenSettingResponse = new TableInfo("ActionTokenSettingResponse", _columnsActionTokenSettingResponse, _foreignKeysActionTokenSettingResponse, _indicesActionTokenSettingResponse);
        final TableInfo _existingActionTokenSettingResponse = TableInfo.read(_db, "ActionTokenSettingResponse");
        // Any difference, such as a missing column or a nullable settings column, fails validation
        // with both the expected and the found table in the message.
        if (! _infoActionTokenSettingResponse.equals(_existingActionTokenSettingResponse)) {
          return new RoomOpenHelper.ValidationResult(false, "ActionTokenSettingResponse(com.mingle.global.model.response.ActionTokenSettingResponse).\n"
                  + " Expected:\n" + _infoActionTokenSettingResponse + "\n"
                  + " Found:\n" + _existingActionTokenSettingResponse);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0e5e30e5ff3b0c04a2fb5c146ef0ee02", "c1c51bcc3832bfc134380047648112a1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the SQLite backend is chosen by
    // the builder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only ActionTokenSettingResponse is tracked for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ActionTokenSettingResponse");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ActionTokenSettingResponse`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so deleted pages reach the main file;
      // SQLite can't VACUUM inside a transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GlobalDao getGlobalDao() {
    // Fast path without the lock; the second null check inside the lock stops two threads from
    // each creating a DAO.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new GlobalDao_Impl(this);
        }
        return daoInstance;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _result = new HashMap<Class<?>, List<Class<?>>>();
    // Declares that GlobalDao needs no extra type converters.
    _result.put(GlobalDao.class, GlobalDao_Impl.emptyList());
    return _result;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this returns an empty set and getAutoMigrations returns
    // an empty list.
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    return new ArrayList<>();
  }
}
