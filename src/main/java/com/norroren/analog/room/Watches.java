/*
 * Row type of watches_table: each public field maps to the named column, and uid is generated by
 * the database on insert.
 */
package com.norroren.analog.room;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "watches_table")
public class Watches {

    /**
     * The constructor leaves this at 0, which Room treats as unset, so each insert gets the next
     * id; update and updateAll find rows by this value.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "file_id")
    public String mFileID;

    @ColumnInfo(name = "watch_name")
    public String mWatchName;

    @ColumnInfo(name = "description")
    public String mDescription;

    /**
     * Stored as 0 or 1; this flag or mIsPurchased decides whether getOwnedWatches returns the row.
     */
    @ColumnInfo(name = "is_default")
    public boolean mIsDefault;

    @ColumnInfo(name = "is_purchased")
    public boolean mIsPurchased;

    @ColumnInfo(name = "purchase_date")
    public String mPurchaseDate;

    @ColumnInfo(name = "purchase_txn_id")
    public String mPurchaseTXNID;

    @ColumnInfo(name = "purchase_iap_id")
    public String iapId;


    /**
     * Sets every column except uid; purchase date and transaction id may be empty strings, as in
     * the seed rows.
     */
    public Watches(@NonNull String watchName, String description, @NonNull String fileID,
                   @NonNull boolean isDefault, @NonNull boolean isPurchased,
                   String purchaseDate, String purchaseTXNID,@NonNull String iapId) {
        this.mWatchName = watchName;
        this.mDescription = description;
        this.mFileID = fileID;
        this.mIsDefault = isDefault;
        this.mIsPurchased = isPurchased;
        this.mPurchaseDate = purchaseDate;
        this.mPurchaseTXNID = purchaseTXNID;
        this.iapId = iapId ;
    }
}
