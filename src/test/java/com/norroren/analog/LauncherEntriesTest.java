/*
 * Covers the screens opened from the launcher rather than from a widget: the purchase history,
 * both with owned watches and with none, and the privacy policy. The history lists only owned
 * watches, so a purchase made through the configuration screen must appear there as a second row,
 * and tapping that row shows its details.
 */
package com.norroren.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.norroren.analog.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherEntriesTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /**
     * Builds a new history screen on each call and waits until it lists at least one row.
     */
    static RecyclerView history() throws InterruptedException {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        Host.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void historyListsOwnedWatchesAndShowsAPurchase() throws Exception {
        // Opened first, before any other part of the app.
        assertEquals(Collections.singletonList("Watch 01 Free"), Host.rows(history()));

        // Opening the configuration screen gives access to a billing manager for the purchase.
        ClockWidgetConfig config = Host.configure(7, 11);
        config.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(Host.purchase("com.norroren.analog.watch3", "GPA.3")));
        RecyclerView list = history();
        // The purchase is stored off the main thread, so the new screen may first show just one
        // row.
        Host.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Watch 01 Free", "Watch 03 Purchased"), Host.rows(list));

        Host.tap(list, 1);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(shown).getMessage().toString();
        // The details show the name and order id from the purchase; the date text is not checked.
        assertTrue(message, message.startsWith("Watch name: Watch 03\n\nPurchase Txn ID: GPA.3\n\nPurchase Date: "));
        Host.tap(list, 0);
        // Tapping the free watch raises no dialog, so the latest dialog is still the purchase's.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void historyWithNothingOwnedSaysSo() throws Exception {
        Preferences.init(RuntimeEnvironment.getApplication());
        // With the first-time flag already cleared, the history finds nothing owned and shows its
        // empty text.
        Preferences.saveValue(Preferences.FIRST_TIME, false);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TextView noContent = history.findViewById(R.id.tvNoContent);
        Host.await(() -> noContent.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        // The list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void privacyPolicyShowsThePolicy() {
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // The first text view under the content root holds the policy string.
        TextView text = Host.find(policy.findViewById(android.R.id.content), TextView.class);
        assertEquals(policy.getString(R.string.privacy_policy), text.getText().toString());
    }
}
