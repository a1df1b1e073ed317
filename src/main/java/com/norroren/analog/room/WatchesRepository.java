/*
 * Gives callers access to watch records without their touching the database thread. The DAO comes
 * from WatchDB, and its two LiveData lists are built once in the constructor. Writes run in
 * AsyncTask subclasses. insert passes the entity through unchanged. The two purchase updates first
 * read matching rows, fill in the transaction id and date, set the purchased flag, and then write
 * the rows back.
 */
package com.norroren.analog.room;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import java.util.List;

public class WatchesRepository {

    private WatchesDao mWatchesDao;
    /**
     * These are created once, so every call to a getter returns the same LiveData instance.
     * Observers attached anywhere see the same updates.
     */
    private LiveData<List<Watches>> mAllWatches;
    private LiveData<List<Watches>> mOwnedWatches;

    public WatchesRepository(Application application) {
        WatchDB db = WatchDB.getDatabase(application);
        mWatchesDao = db.watchesDao();
        mAllWatches = mWatchesDao.getAllWatches();
        mOwnedWatches = mWatchesDao.getOwnedWatches();
    }

    // Observed LiveData will notify the observer when the data has changed.
    public LiveData<List<Watches>> getAllWatches() {
        return mAllWatches;
    }
    public LiveData<List<Watches>> getOwnedWatches() {
        return mOwnedWatches;
    }


    public void insert(Watches watches) {
        // Mode 1 makes DBAsyncTask insert the entity.
        new DBAsyncTask(mWatchesDao, 1).execute(watches);
    }
    /**
     * sku is matched against purchase_iap_id with LIKE. A SKU with no matching row changes
     * nothing.
     */
    public void update(String sku, String txnId, String purchaseDate) {
        new UpdateAsyncTask(mWatchesDao, sku, txnId, purchaseDate).execute();
    }
    /**
     * Marks every row that is neither default nor purchased as purchased, all with the same txnId
     * and purchaseDate.
     */
    public void updateAll(String txnId, String purchaseDate) {
        new UpdateAllAsyncTask(mWatchesDao, txnId, purchaseDate).execute();
    }

    private static class DBAsyncTask extends AsyncTask<Watches, Void, Void> {

        private WatchesDao mAsyncTaskDao;
        /**
         * 1 selects insert and 2 selects update. Any other value makes the task do nothing.
         */
        private int mMode;

        DBAsyncTask(WatchesDao dao, int mMode) {
            mAsyncTaskDao = dao;
            this.mMode = mMode;
        }

        @Override
        protected Void doInBackground(final Watches... params) {

            if(mMode == 1){
                // Only the first argument is used. Calling execute with no argument would throw
                // ArrayIndexOutOfBoundsException here.
                mAsyncTaskDao.insert(params[0]);
            }else if(mMode == 2){
                mAsyncTaskDao.update(params[0]);
            }

            return null;
        }

    }



    private static class UpdateAsyncTask extends AsyncTask<Void, Void, Void> {

        private WatchesDao mAsyncTaskDao;
        private String mSku, mTxnID, mPurchaseDate;


        UpdateAsyncTask(WatchesDao dao, String sku, String txnId, String purchaseDate) {
            mAsyncTaskDao = dao;
            mSku = sku;
            mTxnID = txnId;
            mPurchaseDate = purchaseDate;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            // The read and the write are separate DAO calls. The update writes back every column
            // of the row that was read, with only the three purchase fields changed.
            Watches watches_to_update = mAsyncTaskDao.getWatchByIapId(mSku);
            if(watches_to_update != null){
                watches_to_update.mPurchaseTXNID = mTxnID;
                watches_to_update.mIsPurchased = true;
                watches_to_update.mPurchaseDate = mPurchaseDate;
                mAsyncTaskDao.update(watches_to_update);
            }
            return null;
        }

    }

    private static class UpdateAllAsyncTask extends AsyncTask<Void, Void, Void> {

        private WatchesDao mAsyncTaskDao;
        private String mTxnID, mPurchaseDate;


        UpdateAllAsyncTask(WatchesDao dao, String txnId, String purchaseDate) {
            mAsyncTaskDao = dao;
            mTxnID = txnId;
            mPurchaseDate = purchaseDate;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            List<Watches> watches_to_update = mAsyncTaskDao.getUnOwnedWatches();
            // An empty result skips the write entirely, so no transaction is opened.
            if(watches_to_update != null && watches_to_update.size()>0){
                for(Watches watch: watches_to_update){
                    watch.mPurchaseTXNID = mTxnID;
                    watch.mIsPurchased = true;
                    watch.mPurchaseDate = mPurchaseDate;
                }

                // All modified rows are written in one transaction, so either every row is marked
                // purchased or none is.
                mAsyncTaskDao.updateAll(watches_to_update);
            }
            return null;
        }

    }
}
