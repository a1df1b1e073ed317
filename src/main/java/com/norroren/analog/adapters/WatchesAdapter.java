/*
 * Binds a list of Watches rows into a RecyclerView, drawing each watch face from its file ID and
 * reacting to taps according to ownership. A file ID of "0" marks a bundle banner row that only
 * offers the all-watches purchase. Other rows render dial and hand drawables and show a Free, Buy
 * or Purchased marker. Taps on free or owned watches pick a time zone and report the selection to
 * the hosting ClockWidgetConfig, while unowned watches open a purchase dialog that hands off to
 * that activity's BillingManager. The context passed in must be a ClockWidgetConfig, because the
 * selection and purchase paths cast it.
 */
package com.norroren.analog.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.norroren.analog.ClockWidgetConfig;
import com.norroren.analog.R;
import com.norroren.analog.billing.SKUConstants;
import com.norroren.analog.dataaccess.DrawableObject;
import com.norroren.analog.dataaccess.TimeZoneInfo;
import com.norroren.analog.room.Watches;
import com.norroren.analog.utils.ImageGeneration;
import com.norroren.analog.utils.TimeZoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WatchesAdapter extends RecyclerView.Adapter<WatchesAdapter.WatchHolder> {

    private Context context;
    private List<Watches> listOfWatches;
    /**
     * Time-zone choices loaded once at construction; when null or empty, selecting a watch skips
     * the advisory dialog and uses the device's default zone.
     */
    private ArrayList<TimeZoneInfo> items;
    /**
     * When true, taps on paid watches show purchase receipts instead of selecting or buying; only
     * the two-argument refresh sets it.
     */
    private boolean isHistoryMode = false;

    /**
     * @param mContext     pass context
     * @param listOfWatches pass list WatchFiles
     */
    public WatchesAdapter(Context mContext, ArrayList<Watches> listOfWatches) {
        this.context = mContext;
        this.listOfWatches = listOfWatches;
        items = TimeZoneUtils.populateTZItems();
    }

    /**
     * Replaces the list reference wholesale and rebinds every row; history mode keeps whatever
     * value it had before.
     */
    public void refresh(List<Watches> listOfWatches) {
        this.listOfWatches = listOfWatches;
        notifyDataSetChanged();
    }

    /**
     * The mode is stored before rebinding so the listeners created in onBindViewHolder see the new
     * mode.
     */
    public void refresh(List<Watches> listOfWatches, boolean isHistoryMode) {
        this.isHistoryMode = isHistoryMode;
        refresh(listOfWatches);
    }

    @NonNull
    @Override
    public WatchHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.watch_item,
                viewGroup, false);
        return new WatchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WatchHolder watchHolder, int position) {
        final Watches watches = listOfWatches.get(position);
        DrawableObject drawableObject = new DrawableObject();

        View.OnClickListener listener = null;

        // File ID "0" marks the bundle banner row rather than a watch; every other ID must parse
        // as an integer or Integer.parseInt throws.
        if ("0".equalsIgnoreCase(watches.mFileID)) {
            // Holders are recycled, so hand images left over from a previously bound watch must be
            // cleared before the banner is drawn.
            watchHolder.ivDial.setImageDrawable(null);
            watchHolder.ivHour.setImageDrawable(null);
            watchHolder.ivMinute.setImageDrawable(null);
            watchHolder.ivSecond.setImageDrawable(null);

            listener = v -> showPurchaseAlert(SKUConstants.WATCH_ALL, context);
            watchHolder.ivDial.setImageDrawable(context.getResources().getDrawable(R.drawable.bundle_banner));
            // Both status views are hidden, so the banner shows no Free, Buy or Purchased marker.
            watchHolder.tvBuyPoster.setVisibility(View.GONE);
            watchHolder.ivPurchased.setVisibility(View.GONE);
        } else {
            ImageGeneration.populateDrawables(context, drawableObject,
                    Integer.parseInt(watches.mFileID));

            watchHolder.ivDial.setImageDrawable(drawableObject.dial_drawable);
            watchHolder.ivHour.setImageDrawable(drawableObject.hour_drawable);
            watchHolder.ivMinute.setImageDrawable(drawableObject.minute_drawable);
            watchHolder.ivSecond.setImageDrawable(drawableObject.second_drawable);

            // In history mode a tap on a default watch does nothing; any other watch opens its
            // purchase receipt.
            if (isHistoryMode)
                listener = v -> {
                    if (!watches.mIsDefault)
                        showPurchaseHistoryAlert(watches, context);
                };
            else
                listener = v -> {
                    // Free or owned watches are selectable; when the advisory dialog hands back a
                    // null choice, the selection falls back to TimeZone.getDefault().getID().
                    if (watches.mIsDefault || watches.mIsPurchased) {
                        if (items != null && items.size() > 0) {
                            TimeZoneUtils.showTimeZoneAdvisoryDialog(items, context,
                                    info -> postUpdate(watches,
                                            info != null ? info.getTZInfo() : TimeZone.getDefault().getID()));
                        } else {
                            postUpdate(watches, TimeZone.getDefault().getID());
                        }
                    } else {
                        // An unowned watch is offered under its own product ID (iapId) rather than
                        // the bundle ID.
                        if (!watches.mIsPurchased)
                            showPurchaseAlert(watches.iapId, context);
                    }
                };

            // getWatchStatus gives default precedence over purchased, so a watch flagged as both
            // shows the "Free" label; only purchased, non-default watches get the purchased badge
            // instead of the label.
            if (!"Purchased".equalsIgnoreCase(getWatchStatus(watches))) {
                watchHolder.tvBuyPoster.setText(getWatchStatus(watches));
                watchHolder.tvBuyPoster.setVisibility(View.VISIBLE);
                watchHolder.ivPurchased.setVisibility(View.GONE);
            } else {
                watchHolder.tvBuyPoster.setVisibility(View.GONE);
                watchHolder.ivPurchased.setVisibility(View.VISIBLE);
            }
        }

        // The name and listeners are set on every bind, replacing those left by the watch the
        // recycled holder showed before.
        watchHolder.tvWatchName.setText(watches.mWatchName);
        watchHolder.ivDial.setOnClickListener(listener);
        watchHolder.tvBuyPoster.setOnClickListener(listener);
        watchHolder.tvWatchName.setOnClickListener(listener);
    }

    /**
     * The "Purchased" text returned here is also compared in onBindViewHolder to choose badge over
     * label, so both strings must change together.
     */
    private String getWatchStatus(Watches watches) {
        if (watches.mIsDefault)
            return "Free";
        else if (watches.mIsPurchased)
            return "Purchased";
        else
            return "Buy";
    }

    /**
     * Reports the file ID and zone ID to the hosting ClockWidgetConfig, then confirms with a
     * toast; mFileID is parsed again here, so it must be numeric.
     */
    private void postUpdate(Watches watches, String tzId) {
        ((ClockWidgetConfig) context).onSuccess(Integer.parseInt(watches.mFileID), tzId);
        Toast.makeText(context, watches.mWatchName + " Selected", Toast.LENGTH_SHORT).show();
    }

    /**
     * Bundle versus single watch is decided by a case-insensitive match against WATCH_ALL, which
     * picks the title and message; Buy always starts an INAPP purchase flow, and Cancel only shows
     * a toast.
     */
    private void showPurchaseAlert(String sku, Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        boolean isBundle = sku.equalsIgnoreCase(SKUConstants.WATCH_ALL);
        builder.setTitle(isBundle ? "Purchase Bundle" : "Purchase Watch");
        builder.setMessage(isBundle ? "You can buy the entire collection of watches at a discounted price of 5.99 AUD!" : "Please buy the Watch for 0.99 AUD to use it.");
        builder.setPositiveButton("Buy", (dialog, id) -> {
            showPurchaseWindow(sku, BillingClient.SkuType.INAPP);
        });
        builder.setNegativeButton("Cancel", (dialog, id) -> {
            Toast.makeText(mContext, "Purchase Cancelled by User", Toast.LENGTH_SHORT).show();
        });
        builder.create().show();
    }

    /**
     * A read-only receipt built from the name, transaction ID and date stored on the Watches row;
     * nothing is fetched from billing.
     */
    private void showPurchaseHistoryAlert(Watches watches, Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Purchase History");
        builder.setMessage("Watch name: " + watches.mWatchName +
                "\n\nPurchase Txn ID: " + watches.mPurchaseTXNID +
                "\n\nPurchase Date: " + watches.mPurchaseDate);
        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * The activity's BillingManager connects first if needed; the purchase result arrives later
     * through its callbacks, not through this method.
     */
    public void showPurchaseWindow(String sku, String purchaseType) {
        ((ClockWidgetConfig) context).getBillingManager().startPurchaseFlow(sku, purchaseType);
    }

    @Override
    public int getItemCount() {
        // A null list, such as one passed to the constructor, yields an empty list view instead of
        // a crash.
        return listOfWatches == null ? 0 : listOfWatches.size();
    }

    /**
     * Looks up each row's views once per inflated row so binding does not repeat findViewById.
     */
    class WatchHolder extends RecyclerView.ViewHolder {

        ImageView ivDial, ivHour, ivMinute, ivSecond, ivPurchased;
        TextView tvWatchName, tvBuyPoster;

        public WatchHolder(View view) {
            super(view);
            ivDial = view.findViewById(R.id.ivDial);
            ivHour = view.findViewById(R.id.ivHour);
            ivMinute = view.findViewById(R.id.ivMinute);
            ivSecond = view.findViewById(R.id.ivSecond);
            tvWatchName = view.findViewById(R.id.tvWatchName);
            tvBuyPoster = view.findViewById(R.id.tvBuyPoster);
            ivPurchased = view.findViewById(R.id.ivPurchased);
        }
    }
}
