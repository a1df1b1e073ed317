/*
 * Stores and reads watch records in watches_table through a RoomDatabase, copying each column to
 * and from a Watches object. The constructor builds three reusable statements: an
 * insert-or-replace adapter, an update adapter keyed on uid, and a shared delete-all statement.
 * Each write method runs its statement inside a transaction that commits only if the statement
 * returns without throwing. getAllWatches and getOwnedWatches return LiveData that reruns its
 * query whenever the invalidation tracker reports a change to watches_table. getWatchByIapId and
 * getUnOwnedWatches read once, on the caller's thread. The three list queries sort by file_id
 * taken as a number.
 */
package com.norroren.analog.room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class WatchesDao_Impl implements WatchesDao {
  /**
   * Every statement and query runs on this database, which also supplies the transactions and the
   * invalidation tracker that the LiveData queries rely on.
   */
  private final RoomDatabase __db;

  /**
   * Holds one compiled INSERT OR REPLACE statement that insert reuses on every call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWatches;

  /**
   * Holds one compiled UPDATE statement, matched on uid, that update and updateAll reuse.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWatches;

  /**
   * deleteAll acquires this statement and releases it on each call, so repeated calls share a
   * single compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WatchesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWatches = new EntityInsertionAdapter<Watches>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL rather than 0 when uid is still 0, so a new Watches is not
        // written with a literal key of 0. With OR REPLACE, a nonzero uid that conflicts with an
        // existing row overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `watches_table`(`uid`,`file_id`,`watch_name`,`description`,`is_default`,`is_purchased`,`purchase_date`,`purchase_txn_id`,`purchase_iap_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Watches value) {
        // The bind indexes follow the column order in the query: 1 is uid, 2 is file_id, and so on
        // up to 9, which is purchase_iap_id.
        stmt.bindLong(1, value.uid);
        // Each nullable string is bound with bindNull when it is null, because bindString rejects
        // a null value.
        if (value.mFileID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mFileID);
        }
        if (value.mWatchName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mWatchName);
        }
        if (value.mDescription == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mDescription);
        }
        final int _tmp;
        // Booleans are stored as the integers 1 and 0. The read paths treat any nonzero value as
        // true.
        _tmp = value.mIsDefault ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.mIsPurchased ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.mPurchaseDate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mPurchaseDate);
        }
        if (value.mPurchaseTXNID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mPurchaseTXNID);
        }
        if (value.iapId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.iapId);
        }
      }
    };
    this.__updateAdapterOfWatches = new EntityDeletionOrUpdateAdapter<Watches>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including uid, and the row is chosen by the uid bound at
        // index 10. If no row has that uid, nothing changes and nothing is thrown. OR ABORT makes
        // a constraint violation throw and undo this one statement.
        return "UPDATE OR ABORT `watches_table` SET `uid` = ?,`file_id` = ?,`watch_name` = ?,`description` = ?,`is_default` = ?,`is_purchased` = ?,`purchase_date` = ?,`purchase_txn_id` = ?,`purchase_iap_id` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Watches value) {
        stmt.bindLong(1, value.uid);
        if (value.mFileID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mFileID);
        }
        if (value.mWatchName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mWatchName);
        }
        if (value.mDescription == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mDescription);
        }
        final int _tmp;
        _tmp = value.mIsDefault ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.mIsPurchased ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.mPurchaseDate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mPurchaseDate);
        }
        if (value.mPurchaseTXNID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mPurchaseTXNID);
        }
        if (value.iapId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.iapId);
        }
        // The WHERE key is the same uid that is bound at index 1, so an update through this
        // adapter never moves a row to a different key.
        stmt.bindLong(10, value.uid);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM watches_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(Watches watches) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back. Otherwise endTransaction commits it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWatches.insert(watches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Watches watches) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows it changed. That count is discarded here, so an update
      // that matched no row cannot be told apart from one that did.
      __updateAdapterOfWatches.handle(watches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<Watches> watches) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once for each element inside this single transaction.
      // Either every row changes, or, if any update throws, none do. An empty list commits an
      // empty transaction.
      __updateAdapterOfWatches.handleMultiple(watches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins. It is released in the finally block
    // after endTransaction, so it goes back to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Watches>> getAllWatches() {
    // Adding 0 makes SQLite compare file_id as a number. Ids stored as the text "10" and "2" then
    // sort 2, 10 instead of "10", "2". Text that has no leading digits converts to 0 and sorts
    // first.
    final String _sql = "SELECT * FROM watches_table ORDER BY file_id + 0 ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs off the main thread when the LiveData first gets an active observer, and again
    // after each invalidate() call. Its return value becomes the LiveData's new value.
    return new ComputableLiveData<List<Watches>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Watches> compute() {
        // The observer is created and registered only on the first compute. The field keeps it for
        // later runs, so later runs do not register it again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("watches_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any committed write that touches watches_table, including every write method in
              // this class, marks the list as stale and schedules a new compute.
              invalidate();
            }
          };
          // The tracker holds the observer only weakly, so registering it does not keep this
          // LiveData alive. The _observer field is the reference that keeps it reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same _statement is queried on every compute, so it cannot be released here. It is
        // released in finalize instead.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so the column order returned by SELECT * does not
          // matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfMFileID = _cursor.getColumnIndexOrThrow("file_id");
          final int _cursorIndexOfMWatchName = _cursor.getColumnIndexOrThrow("watch_name");
          final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfMIsDefault = _cursor.getColumnIndexOrThrow("is_default");
          final int _cursorIndexOfMIsPurchased = _cursor.getColumnIndexOrThrow("is_purchased");
          final int _cursorIndexOfMPurchaseDate = _cursor.getColumnIndexOrThrow("purchase_date");
          final int _cursorIndexOfMPurchaseTXNID = _cursor.getColumnIndexOrThrow("purchase_txn_id");
          final int _cursorIndexOfIapId = _cursor.getColumnIndexOrThrow("purchase_iap_id");
          // The list is sized to the cursor's row count. An empty table yields an empty list,
          // never null.
          final List<Watches> _result = new ArrayList<Watches>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Watches _item;
            final String _tmpMFileID;
            _tmpMFileID = _cursor.getString(_cursorIndexOfMFileID);
            final String _tmpMWatchName;
            _tmpMWatchName = _cursor.getString(_cursorIndexOfMWatchName);
            final String _tmpMDescription;
            _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
            final boolean _tmpMIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMIsDefault);
            _tmpMIsDefault = _tmp != 0;
            final boolean _tmpMIsPurchased;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMIsPurchased);
            _tmpMIsPurchased = _tmp_1 != 0;
            final String _tmpMPurchaseDate;
            _tmpMPurchaseDate = _cursor.getString(_cursorIndexOfMPurchaseDate);
            final String _tmpMPurchaseTXNID;
            _tmpMPurchaseTXNID = _cursor.getString(_cursorIndexOfMPurchaseTXNID);
            final String _tmpIapId;
            _tmpIapId = _cursor.getString(_cursorIndexOfIapId);
            // The constructor takes no uid, so the key is read separately and set on the object
            // after it is built.
            _item = new Watches(_tmpMWatchName,_tmpMDescription,_tmpMFileID,_tmpMIsDefault,_tmpMIsPurchased,_tmpMPurchaseDate,_tmpMPurchaseTXNID,_tmpIapId);
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.uid = _tmpUid;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object returns to RoomSQLiteQuery's pool only when this ComputableLiveData is
        // garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Watches>> getOwnedWatches() {
    // A watch counts as owned if either flag is 1. The write adapters store flags only as 0 or 1,
    // so this test covers every row written through this class.
    final String _sql = "SELECT * FROM watches_table WHERE (is_default = 1 OR is_purchased = 1) ORDER BY file_id + 0 ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Watches>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Watches> compute() {
        // Same lazy, one-time registration as in getAllWatches. This list is recomputed after
        // every change to watches_table, even when no owned row changed.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("watches_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfMFileID = _cursor.getColumnIndexOrThrow("file_id");
          final int _cursorIndexOfMWatchName = _cursor.getColumnIndexOrThrow("watch_name");
          final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfMIsDefault = _cursor.getColumnIndexOrThrow("is_default");
          final int _cursorIndexOfMIsPurchased = _cursor.getColumnIndexOrThrow("is_purchased");
          final int _cursorIndexOfMPurchaseDate = _cursor.getColumnIndexOrThrow("purchase_date");
          final int _cursorIndexOfMPurchaseTXNID = _cursor.getColumnIndexOrThrow("purchase_txn_id");
          final int _cursorIndexOfIapId = _cursor.getColumnIndexOrThrow("purchase_iap_id");
          // The rows arrive already filtered and ordered by the SQL, so the loop only maps each
          // row to a Watches object.
          final List<Watches> _result = new ArrayList<Watches>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Watches _item;
            final String _tmpMFileID;
            _tmpMFileID = _cursor.getString(_cursorIndexOfMFileID);
            final String _tmpMWatchName;
            _tmpMWatchName = _cursor.getString(_cursorIndexOfMWatchName);
            final String _tmpMDescription;
            _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
            final boolean _tmpMIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMIsDefault);
            _tmpMIsDefault = _tmp != 0;
            final boolean _tmpMIsPurchased;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMIsPurchased);
            _tmpMIsPurchased = _tmp_1 != 0;
            final String _tmpMPurchaseDate;
            _tmpMPurchaseDate = _cursor.getString(_cursorIndexOfMPurchaseDate);
            final String _tmpMPurchaseTXNID;
            _tmpMPurchaseTXNID = _cursor.getString(_cursorIndexOfMPurchaseTXNID);
            final String _tmpIapId;
            _tmpIapId = _cursor.getString(_cursorIndexOfIapId);
            _item = new Watches(_tmpMWatchName,_tmpMDescription,_tmpMFileID,_tmpMIsDefault,_tmpMIsPurchased,_tmpMPurchaseDate,_tmpMPurchaseTXNID,_tmpIapId);
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.uid = _tmpUid;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Watches getWatchByIapId(String iap_id) {
    // LIKE rather than = means % and _ inside iap_id act as wildcards, and ASCII letters match
    // regardless of case. A null iap_id binds NULL, which matches no row, so the method returns
    // null.
    final String _sql = "SELECT * FROM watches_table WHERE purchase_iap_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (iap_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iap_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfMFileID = _cursor.getColumnIndexOrThrow("file_id");
      final int _cursorIndexOfMWatchName = _cursor.getColumnIndexOrThrow("watch_name");
      final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMIsDefault = _cursor.getColumnIndexOrThrow("is_default");
      final int _cursorIndexOfMIsPurchased = _cursor.getColumnIndexOrThrow("is_purchased");
      final int _cursorIndexOfMPurchaseDate = _cursor.getColumnIndexOrThrow("purchase_date");
      final int _cursorIndexOfMPurchaseTXNID = _cursor.getColumnIndexOrThrow("purchase_txn_id");
      final int _cursorIndexOfIapId = _cursor.getColumnIndexOrThrow("purchase_iap_id");
      final Watches _result;
      // Only the first matching row is used. The query has no ORDER BY, so when several rows
      // match, which one comes first is not fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpMFileID;
        _tmpMFileID = _cursor.getString(_cursorIndexOfMFileID);
        final String _tmpMWatchName;
        _tmpMWatchName = _cursor.getString(_cursorIndexOfMWatchName);
        final String _tmpMDescription;
        _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
        final boolean _tmpMIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMIsDefault);
        _tmpMIsDefault = _tmp != 0;
        final boolean _tmpMIsPurchased;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMIsPurchased);
        _tmpMIsPurchased = _tmp_1 != 0;
        final String _tmpMPurchaseDate;
        _tmpMPurchaseDate = _cursor.getString(_cursorIndexOfMPurchaseDate);
        final String _tmpMPurchaseTXNID;
        _tmpMPurchaseTXNID = _cursor.getString(_cursorIndexOfMPurchaseTXNID);
        final String _tmpIapId;
        _tmpIapId = _cursor.getString(_cursorIndexOfIapId);
        _result = new Watches(_tmpMWatchName,_tmpMDescription,_tmpMFileID,_tmpMIsDefault,_tmpMIsPurchased,_tmpMPurchaseDate,_tmpMPurchaseTXNID,_tmpIapId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.uid = _tmpUid;
      } else {
        // If no row matches, the method returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This query runs only once, so it is released right after the cursor is closed, inside the
      // same finally block.
      _statement.release();
    }
  }

  @Override
  public List<Watches> getUnOwnedWatches() {
    // These are exactly the rows getOwnedWatches leaves out: both flags are 0. The query is not
    // observed and runs synchronously on the caller's thread.
    final String _sql = "SELECT * FROM watches_table WHERE (is_default = 0 AND is_purchased = 0) ORDER BY file_id + 0 ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfMFileID = _cursor.getColumnIndexOrThrow("file_id");
      final int _cursorIndexOfMWatchName = _cursor.getColumnIndexOrThrow("watch_name");
      final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMIsDefault = _cursor.getColumnIndexOrThrow("is_default");
      final int _cursorIndexOfMIsPurchased = _cursor.getColumnIndexOrThrow("is_purchased");
      final int _cursorIndexOfMPurchaseDate = _cursor.getColumnIndexOrThrow("purchase_date");
      final int _cursorIndexOfMPurchaseTXNID = _cursor.getColumnIndexOrThrow("purchase_txn_id");
      final int _cursorIndexOfIapId = _cursor.getColumnIndexOrThrow("purchase_iap_id");
      // The caller gets a fresh list of new Watches objects. Changing them does nothing to the
      // table until they are passed to update or updateAll.
      final List<Watches> _result = new ArrayList<Watches>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Watches _item;
        final String _tmpMFileID;
        _tmpMFileID = _cursor.getString(_cursorIndexOfMFileID);
        final String _tmpMWatchName;
        _tmpMWatchName = _cursor.getString(_cursorIndexOfMWatchName);
        final String _tmpMDescription;
        _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
        final boolean _tmpMIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMIsDefault);
        _tmpMIsDefault = _tmp != 0;
        final boolean _tmpMIsPurchased;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMIsPurchased);
        _tmpMIsPurchased = _tmp_1 != 0;
        final String _tmpMPurchaseDate;
        _tmpMPurchaseDate = _cursor.getString(_cursorIndexOfMPurchaseDate);
        final String _tmpMPurchaseTXNID;
        _tmpMPurchaseTXNID = _cursor.getString(_cursorIndexOfMPurchaseTXNID);
        final String _tmpIapId;
        _tmpIapId = _cursor.getString(_cursorIndexOfIapId);
        _item = new Watches(_tmpMWatchName,_tmpMDescription,_tmpMFileID,_tmpMIsDefault,_tmpMIsPurchased,_tmpMPurchaseDate,_tmpMPurchaseTXNID,_tmpIapId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
