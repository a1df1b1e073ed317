/*
 * Concrete database behind WatchDB. createOpenHelper wraps a RoomOpenHelper whose delegate builds,
 * drops and checks watches_table and forwards create and open events to the callbacks registered
 * on the builder, which is how WatchDB's seeding callback runs. An InvalidationTracker over
 * watches_table lets LiveData queries re-run after writes. clearAllTables empties the table and
 * compacts the file, and watchesDao hands out one shared DAO.
 */
package com.norroren.analog.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class WatchDB_Impl extends WatchDB {
  // volatile for the double-checked lazy creation in watchesDao.
  private volatile WatchesDao _watchesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches the @Database version; the two hash strings let the helper
    // tell whether the file on disk carries this schema.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags follow the Watches fields: int and boolean fields become
        // INTEGER NOT NULL, strings become nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `watches_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` TEXT, `watch_name` TEXT, `description` TEXT, `is_default` INTEGER NOT NULL, `is_purchased` INTEGER NOT NULL, `purchase_date` TEXT, `purchase_txn_id` TEXT, `purchase_iap_id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema hash under a fixed row so the next open can compare it with the one
        // passed to the helper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c4dad1c40050fef5889883f11c35312b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `watches_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback's onCreate in order once the file is first created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before callbacks run, so a callback that
        // queries or starts writes sees a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of watches_table after a migration, built column by column to be compared
        // with what is actually on disk.
        final HashMap<String, TableInfo.Column> _columnsWatchesTable = new HashMap<String, TableInfo.Column>(9);
        // uid is the only not-null key column, at primary key position 1; the others use 0.
        _columnsWatchesTable.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsWatchesTable.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0));
        _columnsWatchesTable.put("watch_name", new TableInfo.Column("watch_name", "TEXT", false, 0));
        _columnsWatchesTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        // Booleans are stored as INTEGER 0 or 1, which is why the DAO queries test is_default = 1
        // and is_purchased = 0.
        _columnsWatchesTable.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0));
        _columnsWatchesTable.put("is_purchased", new TableInfo.Column("is_purchased", "INTEGER", true, 0));
        _columnsWatchesTable.put("purchase_date", new TableInfo.Column("purchase_date", "TEXT", false, 0));
        _columnsWatchesTable.put("purchase_txn_id", new TableInfo.Column("purchase_txn_id", "TEXT", false, 0));
        _columnsWatchesTable.put("purchase_iap_id", new TableInfo.Column("purchase_iap_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatchesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatchesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWatchesTable = new TableInfo("watches_table", _columnsWatchesTable, _foreignKeysWatchesTable, _indicesWatchesTable);
        final TableInfo _existingWatchesTable = TableInfo.read(_db, "watches_table");
        // Any mismatch in columns, types, nullability, keys or indices stops the open with both
        // shapes in the message instead of running on a wrong table.
        if (! _infoWatchesTable.equals(_existingWatchesTable)) {
          throw new IllegalStateException("Migration didn't properly handle watches_table(com.norroren.analog.room.Watches).\n"
                  + " Expected:\n" + _infoWatchesTable + "\n"
                  + " Found:\n" + _existingWatchesTable);
        }
      }
    }, "c4dad1c40050fef5889883f11c35312b", "2bab6ab5e80b6c7d9cca60345a4fe14d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only this table is watched, so writes to it invalidate the LiveData queries in WatchesDao.
    return new InvalidationTracker(this, "watches_table");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, since the delete, checkpoint and VACUUM below can
    // be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Delete runs inside a transaction so observers see the table emptied in one step.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `watches_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the write-ahead log after the transaction closes so the deleted pages are
      // folded into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller is already
      // inside an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WatchesDao watchesDao() {
    // Lock-free fast path once the DAO exists; the synchronized block rechecks so two first
    // callers still share one DAO.
    if (_watchesDao != null) {
      return _watchesDao;
    } else {
      synchronized(this) {
        if(_watchesDao == null) {
          _watchesDao = new WatchesDao_Impl(this);
        }
        return _watchesDao;
      }
    }
  }
}
