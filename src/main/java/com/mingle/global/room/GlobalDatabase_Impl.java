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
 * Schema version 4, with one table whose primary key is lastChangedAt.
 */
public final class GlobalDatabase_Impl extends GlobalDatabase {
  private volatile GlobalDao daoInstance;

  @Override
  protected SupportSQLiteOpenHelper i(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        _db.I("CREATE TABLE IF NOT EXISTS `ActionTokenSettingResponse` (`settings` TEXT NOT NULL, `lastChangedAt` TEXT NOT NULL, PRIMARY KEY(`lastChangedAt`))");
        _db.I("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash must match the one passed to RoomOpenHelper below, or opening fails
        // validation.
        _db.I("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e5e30e5ff3b0c04a2fb5c146ef0ee02')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Drops the table, then calls the registered callbacks.
        _db.I("DROP TABLE IF EXISTS `ActionTokenSettingResponse`");
        if (GlobalDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GlobalDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GlobalDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        if (GlobalDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GlobalDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GlobalDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        GlobalDatabase_Impl.this.a = _db;
        GlobalDatabase_Impl.this.y(_db);
        if (GlobalDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GlobalDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GlobalDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        DBUtil.a(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsActionTokenSettingResponse = new HashMap<String, TableInfo.Column>(2);
        _columnsActionTokenSettingResponse.put("settings", new TableInfo.Column("settings", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionTokenSettingResponse.put("lastChangedAt", new TableInfo.Column("lastChangedAt", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionTokenSettingResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionTokenSettingResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionTokenSettingResponse = new TableInfo("ActionTokenSettingResponse", _columnsActionTokenSettingResponse, _foreignKeysActionTokenSettingResponse, _indicesActionTokenSettingResponse);
        final TableInfo _existingActionTokenSettingResponse = TableInfo.a(_db, "ActionTokenSettingResponse");
        // Opening fails when the on-disk columns differ from those expected here.
        if (! _infoActionTokenSettingResponse.equals(_existingActionTokenSettingResponse)) {
          return new RoomOpenHelper.ValidationResult(false, "ActionTokenSettingResponse(com.mingle.global.model.response.ActionTokenSettingResponse).\n"
                  + " Expected:\n" + _infoActionTokenSettingResponse + "\n"
                  + " Found:\n" + _existingActionTokenSettingResponse);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0e5e30e5ff3b0c04a2fb5c146ef0ee02", "c1c51bcc3832bfc134380047648112a1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.a)
        .d(configuration.b)
        .c(_openCallback)
        .b();
    final SupportSQLiteOpenHelper _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ActionTokenSettingResponse");
  }

  /**
   * Clears every row, then checkpoints the WAL and vacuums once outside the transaction to shrink
   * the file.
   */
  @Override
  public void f() {
    super.c();
    final SupportSQLiteDatabase _db = super.o().getWritableDatabase();
    try {
      super.e();
      _db.I("DELETE FROM `ActionTokenSettingResponse`");
      super.G();
    } finally {
      super.j();
      _db.R1("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when one is still open.
      if (!_db.Y1()) {
        _db.I("VACUUM");
      }
    }
  }

  @Override
  public GlobalDao getGlobalDao() {
    // Lazy DAO creation with double-checked locking on this instance.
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
  protected Map<Class<?>, List<Class<?>>> r() {
    final HashMap<Class<?>, List<Class<?>>> _result = new HashMap<Class<?>, List<Class<?>>>();
    _result.put(GlobalDao.class, GlobalDao_Impl.emptyList());
    return _result;
  }

  @Override
  public Set q() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List k(Map autoMigrationSpecs) {
    return new ArrayList<>();
  }
}
