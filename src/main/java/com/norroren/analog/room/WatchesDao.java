/*
 * Room access methods for watches_table: inserts, updates by primary key, a full delete and three
 * lists ordered by file id, plus a lookup by iapId.
 */
package com.norroren.analog.room;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface WatchesDao {

    /**
     * REPLACE only matters when the row already carries an existing uid; a new Watches with uid 0
     * is always added.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Watches watches);

    @Update
    void update(Watches watches);

    @Update
    void updateAll(List<Watches> watches);

    @Query("DELETE FROM watches_table")
    void deleteAll();


    /**
     * Adding 0 sorts file_id as a number, so 2 comes before 10; as text, 10 would sort between 1
     * and 2.
     */
    @Query("SELECT * FROM watches_table ORDER BY file_id + 0 ASC")
    LiveData<List<Watches>> getAllWatches();

    @Query("SELECT * FROM watches_table WHERE (is_default = 1 OR is_purchased = 1) ORDER BY file_id + 0 ASC")
    LiveData<List<Watches>> getOwnedWatches();

    /**
     * Returns a plain List, not LiveData, so it runs on the caller's thread and Room rejects it on
     * the main thread.
     */
    @Query("SELECT * FROM watches_table WHERE (is_default = 0 AND is_purchased = 0) ORDER BY file_id + 0 ASC")
    List<Watches> getUnOwnedWatches();

    /**
     * Returns the first matching row or null; without wildcards LIKE still matches ASCII letters
     * case-insensitively.
     */
    @Query("SELECT * FROM watches_table WHERE purchase_iap_id LIKE :iapId")
    Watches getWatchByIapId(String iapId);

}
