/*
 * Lists the watches that the view model returns from getOwnedWatches in a single-column grid, and
 * shows a "no content" text instead when there are none. The observer is tied to this activity's
 * lifecycle, so each new result swaps the visibility of the text and the list and then hands the
 * result to the adapter.
 */
package com.norroren.analog;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norroren.analog.adapters.WatchesAdapter;
import com.norroren.analog.room.Watches;
import com.norroren.analog.utils.Preferences;
import com.norroren.analog.utils.WrapContentGridLayoutManager;
import com.norroren.analog.viewmodels.WatchesViewModel;

import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    TextView tvNoContent;

    WatchesViewModel mWatchesViewModel;
    WatchesAdapter watchesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Preferences.init(this);

        watchesAdapter = new WatchesAdapter(this, null);
        tvNoContent = findViewById(R.id.tvNoContent);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 1));

        // set the adapter object to the Recyclerview
        mRecyclerView.setAdapter(watchesAdapter);

        mWatchesViewModel = ViewModelProviders.of(this).get(WatchesViewModel.class);
        mWatchesViewModel.getOwnedWatches().observe(this, (List<Watches> watches) -> {
            // A null or empty result shows the placeholder and hides the list; INVISIBLE hides it
            // but keeps its layout space.
            if (watches != null && watches.size() != 0) {
                tvNoContent.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                tvNoContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }

            // This runs after the visibility switch on every result, null included, so the adapter
            // always gets the latest one.
            watchesAdapter.refresh(watches, true);
        });
    }
}
