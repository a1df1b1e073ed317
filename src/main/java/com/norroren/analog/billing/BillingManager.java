/*
 * Wraps the Play Billing client for one activity: it connects to the billing service, restores
 * existing in-app purchases at start, launches purchase flows and queries product details. Each
 * request is wrapped in a Runnable and handed to startServiceConnectionIfNeeded, which runs it at
 * once or after a successful connection. Restored purchases and purchase-flow results both funnel
 * into onPurchasesUpdatedImpl, which shows toasts and passes every purchase to the
 * BillingListener. The isNewPurchase flag separates the two sources, so only fresh purchases get a
 * congratulation toast.
 */
package com.norroren.analog.billing;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library) and maintains connection to
 * it through BillingClient.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * Per-type product lists returned by getSkus; only the INAPP key is filled, so other types map
     * to null.
     */
    private static final HashMap<String, List<String>> SKUS = new HashMap<>();

    static {
        SKUS.put(BillingClient.SkuType.INAPP, Arrays.asList(""));
    }

    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Serves both as the context for toasts and as the activity that hosts the billing flow UI.
     */
    private Activity mActivity;

    /**
     * Receives every processed purchase, new or restored; if it is null, purchases only produce
     * toasts.
     */
    private BillingListener listener;

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    public static boolean TEST = SKUConstants.PURCHASE_ID_TEST;

    /**
     * The client is built with this object as its PurchasesUpdatedListener, so purchase-flow
     * results come back to onPurchasesUpdated. A freshly built client is not ready, so
     * startServiceConnectionIfNeeded opens a connection and restores purchases once setup reports
     * OK. The startConnection call that follows registers a listener that only logs the setup
     * outcome and never touches mIsServiceConnected.
     */
    public BillingManager(Activity activity, BillingListener listener) {
        mActivity = activity;
        this.listener = listener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        startServiceConnectionIfNeeded(() -> {
            Log.d(TAG, "Setup successful. Querying inventory.");
            queryPurchases();
        });
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    Log.i(TAG, "onBillingSetupFinished() response: " + billingResponse);
                } else {
                    Log.w(TAG, "onBillingSetupFinished() error code: " + billingResponse);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        // Runs synchronously on whichever thread executes the runnable; the elapsed time is only
        // logged.
        Runnable queryToExecute = () -> {
            long time = System.currentTimeMillis();
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                    + "ms");

            if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " +
                        purchasesResult.getResponseCode());
            }
            // Called for every response code; onQueryPurchasesFinished drops the result unless the
            // code is OK.
            onQueryPurchasesFinished(purchasesResult);
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Execute Service request.
     * If service is not connected - tries to reconnect.
     *
     * @param runnable A service request that uses the billing client
     */
    private void executeServiceRequest(Runnable runnable) {
        // Relies on mIsServiceConnected, which only the success callback in
        // startServiceConnectionIfNeeded sets, rather than on isReady().
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnectionIfNeeded(runnable);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        // isNewPurchase is false, so restored purchases reach the listener without a
        // congratulation toast.
        onPurchasesUpdatedImpl(BillingClient.BillingResponse.OK, result.getPurchasesList(), false);
    }

    /**
     * HashMap.get yields null for any type other than INAPP.
     */
    public List<String> getSkus(@BillingClient.SkuType String type) {
        return SKUS.get(type);
    }

    /**
     * Start a connection to Google Play Service.
     * After connection finished a Runnable passed in would be executed.
     * If connection already connected, the runnable would be executed immediately.
     *
     * @param executeOnSuccess A runnable would be executed if service connection success, may be null
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        // When the client is ready, the runnable runs immediately on the caller's thread.
        // Otherwise it runs from the setup callback, and only when the response is OK; on any
        // other code it is dropped, not retried.
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResponseCode);
                        mIsServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResponseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Cleared so that executeServiceRequest goes through
                    // startServiceConnectionIfNeeded before running its next request.
                    mIsServiceConnected = false;
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Starts the in-app purchase flow
     * Billing client must have been properly set up
     */
    public void startPurchaseFlow(String skuId, @BillingClient.SkuType String billingType) {
        // Specify a runnable to start when connection to Billing client is established
        Runnable executeOnConnectedService = () -> {
            // The parameters are built inside the runnable, so nothing is launched until a
            // connection exists; the outcome is delivered asynchronously to onPurchasesUpdated.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setType(billingType)
                    .setSku(skuId).build();
            mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
        };

        // Start the service and then run the purchase flow upon connection
        startServiceConnectionIfNeeded(executeOnConnectedService);
    }

    // Handles single loop round for purchase flow
    @Override
    public void onPurchasesUpdated(int resultCode, @Nullable List<Purchase> purchases) {

        Log.d(TAG, "onPurchasesUpdated() response: " + resultCode);
        // true marks these as fresh purchases, so processPurchase may show the congratulation
        // toast.
        onPurchasesUpdatedImpl(resultCode, purchases, true);
    }

    public void onPurchasesUpdatedImpl(int resultCode, @Nullable List<Purchase> purchases, boolean isNewPurchase) {

        Log.d(TAG, "onPurchasesUpdated() response: " + resultCode);
        // OK processes every purchase in the list; cancellation, already-owned and all other codes
        // only toast and log, and never reach the listener.
        switch (resultCode) {
            case BillingClient.BillingResponse.OK:
                // Iterates the list directly, so it expects a non-null list whenever the code is
                // OK.
                for (Purchase purchase : purchases) {
                    processPurchase(purchase, isNewPurchase);
                }
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                Toast.makeText(mActivity, "User cancelled the purchase flow", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                Toast.makeText(mActivity, "Item already owned by user.", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onPurchasesUpdated() - user already purchased this item - skipping");
                break;
            default:
                Toast.makeText(mActivity, "Unknown error with response code: " + resultCode, Toast.LENGTH_SHORT).show();
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Handle a callback that purchase was completed from the BillingClient
     *
     * @param purchase Purchase that was completed
     */
    private void processPurchase(Purchase purchase, boolean isNewPurchase) {
        // Only WATCH_ALL and WATCH_TWO through WATCH_TEN can trigger the toast; WATCH_ONE, the
        // test ID and any other SKU fall through silently, and every purchase still reaches the
        // listener below.
        switch (purchase.getSku()) {
            case SKUConstants.WATCH_ALL:
            case SKUConstants.WATCH_TWO:
            case SKUConstants.WATCH_THREE:
            case SKUConstants.WATCH_FOUR:
            case SKUConstants.WATCH_FIVE:
            case SKUConstants.WATCH_SIX:
            case SKUConstants.WATCH_SEVEN:
            case SKUConstants.WATCH_EIGHT:
            case SKUConstants.WATCH_NINE:
            case SKUConstants.WATCH_TEN:
                if (isNewPurchase) {
                    // The bundle is named "All Watches"; a single watch takes a title derived from
                    // its SKU.
                    String msg = SKUConstants.WATCH_ALL.equalsIgnoreCase(purchase.getSku()) ? "All Watches" : getWatchTitle(purchase);
                    Toast.makeText(mActivity, "Congrats! You have purchased " + msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        if (listener != null)
            listener.onPurchasesUpdated(purchase);
    }

    private String getWatchTitle(Purchase purchase) {
        // Strips the package name, any "test" and all dots from the SKU: with package
        // com.norroren.analog, "com.norroren.analog.watch3" becomes ".watch3" and then "watch3".
        return purchase.getSku().replace(purchase.getPackageName(), "").replace("test", "").replace(".", "");
    }

    /**
     * Calls the billing client functions to query sku details for both the inapp and subscription
     * SKUs. SKU details are useful for displaying item names and price lists to the user, and are
     * required to make a purchase.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = () -> {
            // Query the purchase async
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);
            // The caller's listener receives the raw response code and details list, including
            // error codes, without filtering.
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (responseCode, skuDetailsList) -> listener.onSkuDetailsResponse(responseCode, skuDetailsList));

        };

        // Uses the same connection gate as purchases: if setup fails, the query never runs and the
        // listener is never called.
        startServiceConnectionIfNeeded(queryRequest);
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        // Ends the service connection opened by the constructor and by
        // startServiceConnectionIfNeeded.
        mBillingClient.endConnection();
    }
}
