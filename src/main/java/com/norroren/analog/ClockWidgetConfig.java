package com.norroren.analog;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norroren.analog.adapters.WatchesAdapter;
import com.norroren.analog.billing.BillingListener;
import com.norroren.analog.billing.BillingManager;
import com.norroren.analog.billing.BillingProvider;
import com.norroren.analog.billing.SKUConstants;
import com.norroren.analog.room.Watches;
import com.norroren.analog.utils.Preferences;
import com.norroren.analog.utils.ServiceUtils;
import com.norroren.analog.utils.WrapContentGridLayoutManager;
import com.norroren.analog.viewmodels.WatchesViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is the activity/ configuration screen for the widget.
 * This will be shown when the widget will be added to the home screen
 * User will be able to select a watch from Bundled list of wathces for the widget.
 * User will be able to buy the other watches from the store.
 *
 */
public class ClockWidgetConfig extends AppCompatActivity implements BillingProvider, BillingListener {

    /**
     * Id of the widget being configured. It suffixes the preference keys and is sent to
     * WidgetService and back to the launcher.
     */
    public static int mAppWidgetId;

    RecyclerView mRecyclerView;

    WatchesViewModel mWatchesViewModel;
    WatchesAdapter watchesAdapter;

    Intent serviceIntent;
    private WidgetService boundService; //The Widget Service this screen is bound to

    boolean test = false;

    /**
     * Between the current class and the Service, it's helping in binding and conncetion
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            boundService = ((WidgetService.MyBinder) iBinder).getService();
            // Starting the service after binding keeps it running after this activity finishes; a
            // service that is only bound stops when its last client goes. The binding is then
            // no longer needed.
            startService(serviceIntent);
            getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            boundService = null;
        }
    };

    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_theme);

        Preferences.init(this);

        mBillingManager = new BillingManager(this, this);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure, so the screen closes.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        watchesAdapter = new WatchesAdapter(this, null);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 1));

        // set the adapter object to the Recyclerview
        mRecyclerView.setAdapter(watchesAdapter);

        mWatchesViewModel = ViewModelProviders.of(this).get(WatchesViewModel.class);
        // Runs again every time the watch list changes.
        mWatchesViewModel.getAllWatches().observe(this, (List<Watches> watches) -> {
            // Counts the watches that are neither default nor purchased.
            int unowned = 0;
            if (watches != null) {
                for (int i = 0; i < watches.size(); i++) {
                    if (!watches.get(i).mIsDefault
                            && !watches.get(i).mIsPurchased) {
                        unowned++;
                    }
                }
            }

            if(test) {
                unowned = 4;
            }
            // The "Buy Bundle" entry with the bundle SKU is put first only when at least two
            // watches are still unowned. It goes into a copy, because the same list is handed
            // again to the new screen after a rotation.
            if ( unowned > 1) {
                watches = new ArrayList<>(watches);
                watches.add(0, new Watches("Buy Bundle", "", "0", true,
                        false, "", "", SKUConstants.WATCH_ALL));
            }
            watchesAdapter.refresh(watches);
        });
    }

    /**
     * Asks for confirmation before the in-app purchase flow starts for skuId; Cancel only shows a
     * toast.
     */
    private void showPurchaseAlert(String skuId) {
        AlertDialog.Builder dialogue = new AlertDialog.Builder(this);
        dialogue.setTitle("Purchase All Watch");
        dialogue.setMessage("You can buy the entire collection of watches at a discounted price of 5.99 AUD!");
        dialogue.setPositiveButton("Buy", (dialogInterface, i) -> {
            getBillingManager().startPurchaseFlow(skuId, BillingClient.SkuType.INAPP);
        });

        dialogue.setNegativeButton("Cancel", (DialogInterface dialogInterface, int i) -> {
            Toast.makeText(ClockWidgetConfig.this, "Purchase Cancelled by User", Toast.LENGTH_SHORT).show();
        });
        dialogue.create().show();
    }

    public void bindToWatchService() {

        // Launch the service

        serviceIntent = new Intent(this, WidgetService.class);
        serviceIntent.putExtra("WidgetId", mAppWidgetId); //Save WidgetId to the Intent for Future Use

        // Bound through the application, because this activity finishes before the connection
        // comes, and its own bindings are dropped when it is destroyed.
        getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public void startWatchService() {
        serviceIntent = new Intent(this, WidgetService.class);
        serviceIntent.putExtra("WidgetId", mAppWidgetId); //Save WidgetId to the Intent for Future Use
        startService(serviceIntent);
    }

    /**
     * Called when the user picks a watch. choice and timezone are stored under keys suffixed with
     * the widget id, e.g. "choice17" and "timezone17", so each widget keeps its own settings.
     */
    public void onSuccess(int choice, String timezone) {
        boolean serviceRunning = ServiceUtils.isMyServiceRunning(ClockWidgetConfig.this, WidgetService.class);

        // Saved before the service is started, because the first timer run fires at once and must
        // already read the new choice.
        Preferences.saveValue(Preferences.CHOICE + mAppWidgetId, choice);
        Preferences.saveValue(Preferences.TIMEZONE + mAppWidgetId, timezone);

        // A running service only gets a new start intent carrying this widget id. Otherwise it is
        // bound first and started from onServiceConnected.
        if (serviceRunning) {
            startWatchService();
        } else {
            if (boundService == null) {
                bindToWatchService();
            } else {
                startWatchService();
            }
        }

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The launcher keeps a newly placed widget only when its configuration activity returns
        // RESULT_OK with the same widget id.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    /**
     * Update the UI status for the purchase
     * @param purchase: Purchase Object
     */
    @Override
    public void onPurchasesUpdated(Purchase purchase) {
        // The bundle SKU marks every watch as purchased. Any other SKU updates only the matching
        // watch. Both store the order id and the purchase time as text.
        String orderId = purchase.getOrderId();
        String purchaseTime = new Date(purchase.getPurchaseTime()).toString();
        String sku = purchase.getSku();
        if (test && "android.test.purchased".equalsIgnoreCase(sku)) {
            Snackbar.make(mRecyclerView, "Test Purchase Successful!",
                    Snackbar.LENGTH_SHORT).show();
        } else if ("com.norroren.analog.all".equalsIgnoreCase(sku)) {
            mWatchesViewModel.updateAll(orderId, purchaseTime);
        } else {
            mWatchesViewModel.update(sku, orderId, purchaseTime);
        }
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing manager created in onCreate.
        mBillingManager.destroy();
    }
}
