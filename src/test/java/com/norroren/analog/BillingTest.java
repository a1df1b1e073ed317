/*
 * Checks the purchase paths of the configuration screen by feeding purchases straight into its
 * billing manager's listener, as the store would after a payment, then reading the toasts, the
 * bound rows and the stored watch records. Each test starts from fresh process state, opens the
 * screen for widget 7 and waits for the expected row count. tapAndAnswer and buy are the two steps
 * that every purchase scenario combines.
 */
package com.norroren.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.norroren.analog.billing.BillingManager;
import com.norroren.analog.room.Watches;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Set by open and used by every later helper, so open must run first in each test.
     */
    ClockWidgetConfig config;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    void open(int rows) throws InterruptedException {
        config = Host.configure(7, rows);
        list = config.findViewById(R.id.recycler_view);
    }

    void buy(String sku) throws Exception {
        config.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(Host.purchase(sku, "GPA.42")));
    }

    /**
     * Taps a row, presses the given button on the dialog that the tap raised, and idles so that
     * any posted follow-up, such as a toast, has run before the caller checks it.
     */
    AlertDialog tapAndAnswer(int row, int button) {
        Host.tap(list, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Host.idle();
        return dialog;
    }

    /** The list once every watch is owned: no "Buy Bundle" row, the free watch, nine purchased. */
    void assertEveryWatchOwned() {
        List<String> rows = Host.rows(list);
        assertEquals(10, rows.size());
        assertEquals("Watch 01 Free", rows.get(0));
        // Rows 1 to 9 are watches 02 to 10; the free watch at row 0 is checked separately.
        for (String row : rows.subList(1, 10)) {
            assertTrue(row, row.endsWith(" Purchased"));
        }
    }

    @Test
    public void buysOneWatch() throws Exception {
        open(11);
        // Row 3 is Watch 03 because the bundle row sits at position 0 and shifts each watch down
        // by one.
        AlertDialog ask = tapAndAnswer(3, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please buy the Watch for 0.99 AUD to use it.", shadowOf(ask).getMessage().toString());
        // Answering yes only launches the flow, which here comes back cancelled, so nothing is
        // owned until buy reports the purchase.
        assertEquals("User cancelled the purchase flow", ShadowToast.getTextOfLatestToast());

        buy("com.norroren.analog.watch3");
        assertEquals("Congrats! You have purchased watch3", ShadowToast.getTextOfLatestToast());
        // The record is written off the main thread, so the row changes only after a wait.
        Host.await(() -> Host.rows(list).contains("Watch 03 Purchased"));
        // The view model's list has no bundle entry, so index 2 is watch 3; its order id and
        // purchaseTime come from Host.purchase.
        Watches watch3 = config.mWatchesViewModel.getAllWatches().getValue().get(2);
        assertTrue(watch3.mIsPurchased);
        assertEquals("GPA.42", watch3.mPurchaseTXNID);
        assertEquals(new Date(1765880000000L).toString(), watch3.mPurchaseDate);

        // An owned watch now opens zone selection instead of the buy prompt.
        Host.tap(list, 3);
        assertEquals("Timezone Selection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void buysTheBundle() throws Exception {
        open(11);
        AlertDialog ask = tapAndAnswer(0, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(ask).getMessage().toString().contains("5.99 AUD"));

        buy("com.norroren.analog.all");
        assertEquals("Congrats! You have purchased All Watches", ShadowToast.getTextOfLatestToast());
        // Ten rows means the bundle row has gone, leaving the free watch and nine owned ones.
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        assertEveryWatchOwned();
    }

    @Test
    public void restoresOwnedPurchasesOnTheFirstOpenOfAFreshInstall() throws Exception {
        // Bought before this install, the store reports them owned on the very first open.
        BillingClient.OWNED_PURCHASES.add(Host.purchase("com.norroren.analog.watch4", "GPA.4"));
        BillingClient.OWNED_PURCHASES.add(Host.purchase("com.norroren.analog.watch10", "GPA.10"));
        open(11);
        Host.await(() -> Host.rows(list).containsAll(Arrays.asList("Watch 04 Purchased", "Watch 10 Purchased")));
        List<String> rows = Host.rows(list);
        assertEquals("Watch 04 Purchased", rows.get(4));
        assertEquals("Watch 10 Purchased", rows.get(10));
        assertEquals("Watch 05 Buy", rows.get(5));
        List<Watches> watches = config.mWatchesViewModel.getAllWatches().getValue();
        assertEquals("GPA.4", watches.get(3).mPurchaseTXNID);
        assertEquals(new Date(1765880000000L).toString(), watches.get(9).mPurchaseDate);
        // A restore shows no congratulation toast, unlike a purchase made through the flow.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoresAnOwnedBundleOnTheFirstOpenOfAFreshInstall() throws Exception {
        BillingClient.OWNED_PURCHASES.add(Host.purchase("com.norroren.analog.all", "GPA.ALL"));
        // With every watch owned there is no bundle row, so the screen is awaited at ten rows, not
        // eleven.
        open(10);
        assertEveryWatchOwned();
    }

    @Test
    public void cancelAndErrorAnswersEachShowTheirToast() throws Exception {
        open(11);
        // Declining the buy prompt for Watch 02 never reaches the billing flow.
        tapAndAnswer(2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Purchase Cancelled by User", ShadowToast.getTextOfLatestToast());

        BillingManager billing = config.getBillingManager();
        billing.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertEquals("User cancelled the purchase flow", ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, null);
        assertEquals("Item already owned by user.", ShadowToast.getTextOfLatestToast());
        // Code 6 matches none of the named answers, so the toast falls back to quoting the number.
        billing.onPurchasesUpdated(6, null);
        assertEquals("Unknown error with response code: 6", ShadowToast.getTextOfLatestToast());
        // None of these answers may mark Watch 02 as owned.
        assertFalse(Host.rows(list).contains("Watch 02 Purchased"));
    }
}
