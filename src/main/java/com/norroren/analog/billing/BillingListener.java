/*
 * Callback that receives each purchase the BillingManager processes, new or restored.
 */
package com.norroren.analog.billing;

import com.android.billingclient.api.Purchase;

/**
 * Notified of each purchase processed by the BillingManager.
 */
public interface BillingListener {
    void onPurchasesUpdated(Purchase purchase);
}
