/*
 * Exposes watch records from WatchesRepository to the UI and sends write requests back to it. Both
 * LiveData lists are fetched once in the constructor, and the getters keep returning those same
 * instances, so observers attached at different times watch one shared stream.
 */
package com.norroren.analog.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.norroren.analog.room.Watches;
import com.norroren.analog.room.WatchesRepository;

import java.util.List;

public class WatchesViewModel extends AndroidViewModel {

    private WatchesRepository mRepository;
    private LiveData<List<Watches>> mAllWatches;
    private LiveData<List<Watches>> mOwnedWatches;

    public WatchesViewModel(@NonNull Application application) {
        super(application);
        // The repository gets the Application rather than an Activity context, so it does not hold
        // a screen that may be destroyed.
        mRepository = new WatchesRepository(application);
        mAllWatches = mRepository.getAllWatches();
        mOwnedWatches = mRepository.getOwnedWatches();
    }

    public LiveData<List<Watches>> getAllWatches() { return mAllWatches; }

    public LiveData<List<Watches>> getOwnedWatches() { return mOwnedWatches; }

    /**
     * Writes go straight to the repository; results arrive through the LiveData lists, not through
     * return values.
     */
    public void insert(Watches watch) { mRepository.insert(watch); }

    public void update(String sku, String txnId, String purchaseDate) { mRepository.update(sku, txnId, purchaseDate); }

    public void updateAll(String txnId, String purchaseDate) { mRepository.updateAll(txnId, purchaseDate); }
}
