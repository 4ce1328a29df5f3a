/*
 * Wraps one Play BillingClient for in-app products. The constructor starts the connection, and
 * whenConnected queues requests until onBillingSetupFinished reports OK; the queued requests then
 * run in order, right after a refresh of owned purchases. Owned purchases go to the purchases
 * listener, can be acknowledged through queryPurchases with a callback, and are turned into
 * unlocked levels by the static Processor. A purchase flow keeps its listener, SKU and details in
 * fields from launchPurchase until Play calls onPurchasesUpdated, so only one flow is tracked at a
 * time. After release, new requests are dropped.
 */
package cz.lannelor.dashcamtravel.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cz.lannelor.dashcamtravel.DashCamTravel;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;

/**
 * Google Play Billing for the app's one-time level purchases. It connects on creation; requests
 * made before the connection is ready wait for it. On connecting, the owned purchases go to the
 * {@link #setListener purchases listener}.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Full-price products queried by querySkuDetails(SkuDetailsListener); unlock maps each of them
     * to a level setter.
     */
    public static final List<String> SKUS = Collections.unmodifiableList(Arrays.asList(
            "purch_level_c1_v1", "purch_level_c2_v1", "purch_level_c2_v2", "purch_level_c2_overlay_v1",
            "purch_level_c3_v1", "purch_level_cx_v1"));

    /**
     * Discounted variants queried by queryDiscountSkuDetails; unlock gives each of them the same
     * level as its full-price product.
     */
    public static final List<String> DISCOUNT_SKUS = Collections.unmodifiableList(Arrays.asList(
            "purch_level_c2_v2_off20", "purch_level_c2_overlay_v1_off20", "purch_level_c3_v1_off20",
            "purch_level_cx_v1_off20"));

    /** Turns owned purchases into the app's levels. */
    public static final Processor processor = new Processor();

    /** Owned purchases, when the connection is made and after a refresh. */
    public interface PurchasesListener extends unnamed.PurchasesListener {
        /**
         * Every method here is an empty default, so an implementer overrides only the answers it
         * needs.
         */
        @Override
        default void onPurchasesUpdated(BillingResult billingResult, List<? extends Purchase> purchases) {
        }

        /** The answer to {@link #queryPurchases(PurchasesListener)}. */
        default void onPurchasesFetched(BillingResult billingResult, List<? extends Purchase> purchases) {
        }
    }

    public interface SkuDetailsListener {
        default void onSkuDetailsFetched(BillingResult billingResult, List<? extends SkuDetails> skuDetailsList) {
        }

        /** Each product's shown price, and its amount when the price is in US dollars (else 0). */
        default void onPriceUpdated(String sku, String price, double priceUSD) {
        }
    }

    public interface PurchaseListener {
        /**
         * The end of a purchase flow: the purchase (null when none was made), the SKU asked for, its
         * shown price and its amount in US dollars (null when not priced in dollars).
         */
        default void onPurchaseFinished(BillingResult billingResult, Purchase purchase, String sku,
                                        String price, Double priceUSD) {
        }
    }

    public interface ConnectionListener {
        /** -1 when the billing service disconnected, else the response code of a failed setup. */
        default void onPlayError(int errorCode) {
        }
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private final Context context;
    private final String tag;
    private final BillingClient billingClient;
    /**
     * Requests made before setup succeeds; the queue is emptied when setup fails and on release,
     * and the requests it held then never run.
     */
    private final List<Runnable> waitingForConnection = new ArrayList<>();
    /**
     * Set true only by a successful setup and false on disconnect, after which whenConnected
     * queues requests instead of running them.
     */
    private boolean connected;
    /**
     * Set by release and never cleared, so whenConnected drops every later request.
     */
    private boolean released;

    /**
     * Typed as the parent interface so setPurchasesListener can take any implementation; only
     * setListener also sets the connection listener.
     */
    private unnamed.PurchasesListener purchasesListener;
    private ConnectionListener connectionListener;

    /**
     * State of the one pending purchase flow, set by launchPurchase just before Play's flow opens
     * and read by onPurchasesUpdated.
     */
    private PurchaseListener purchaseListener;
    private String purchaseSku;
    private SkuDetails purchaseSkuDetails;

    public BillingHelper(Context context, String tag) {
        // The application context is kept when there is one, so the helper does not hold on to a
        // passed Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.tag = tag;
        // This object is both the purchases-updated listener and, below, the connection-state
        // listener.
        this.billingClient = BillingClient.newBuilder(this.context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Setup may finish before setListener is called; the first refresh still reaches a
        // listener set before its async answer, because the callback reads the field only then.
        this.billingClient.startConnection(this);
    }

    /** The listener of owned purchases; when it also is a {@link ConnectionListener}, it hears connection errors. */
    public void setListener(PurchasesListener listener) {
        this.purchasesListener = listener;
        // A listener that is not a ConnectionListener clears any earlier connection listener.
        this.connectionListener = listener instanceof ConnectionListener ? (ConnectionListener) listener : null;
    }

    public void setPurchasesListener(unnamed.PurchasesListener listener) {
        // Unlike setListener, this leaves the connection listener as it was.
        this.purchasesListener = listener;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        AppUtils.writeLogFile(tag, "onBillingSetupFinished(): " + billingResult.getResponseCode(), 7);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            connected = true;
            // The queue is copied and emptied before any request runs, so each queued request runs
            // once.
            List<Runnable> waiting = new ArrayList<>(waitingForConnection);
            waitingForConnection.clear();
            // The refresh is issued before the queued requests, so owned purchases are asked for
            // first.
            refreshPurchases();
            for (Runnable request : waiting) {
                request.run();
            }
        } else {
            // On failed setup the queued requests are dropped without their callbacks, and the
            // purchases listener hears the failing result with an empty list.
            waitingForConnection.clear();
            if (connectionListener != null) {
                connectionListener.onPlayError(billingResult.getResponseCode());
            }
            if (purchasesListener != null) {
                purchasesListener.onPurchasesUpdated(billingResult, new ArrayList<Purchase>());
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        AppUtils.writeLogFile(tag, "onBillingServiceDisconnected()", 7);
        connected = false;
        if (connectionListener != null) {
            // The library's SERVICE_DISCONNECTED code is -1, the value the ConnectionListener
            // documents.
            connectionListener.onPlayError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        }
    }

    /**
     * Runs the request now when connected, queues it otherwise, and drops it after release.
     */
    private void whenConnected(Runnable request) {
        if (released) {
            return;
        }
        if (connected) {
            request.run();
        } else {
            waitingForConnection.add(request);
        }
    }

    /** Asks for the owned purchases again; they go to the purchases listener. */
    public void refreshPurchases() {
        // Only in-app products are asked for; a null list becomes an empty one, so the listener
        // never sees null.
        whenConnected(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (purchasesListener != null) {
                purchasesListener.onPurchasesUpdated(result, purchases != null ? purchases : new ArrayList<Purchase>());
            }
        }));
    }

    /**
     * The answer goes to the given listener, not to the stored one; the listener must not be null.
     */
    public void queryPurchases(PurchasesListener listener) {
        whenConnected(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) ->
                listener.onPurchasesFetched(result, purchases != null ? purchases : new ArrayList<Purchase>())));
    }

    /**
     * Acknowledges the owned purchases in the list that are not acknowledged yet. The callback
     * hears true once all of them are acknowledged, false when there was nothing to acknowledge or
     * an acknowledgement failed.
     */
    public void queryPurchases(BillingResult billingResult, List<? extends Purchase> purchases, ResultCallback callback) {
        // Only purchases from an OK result that are paid, unacknowledged and pass isPurchaseValid
        // are kept. For example, of one pending, one acknowledged and one new valid purchase, only
        // the last is acknowledged.
        final List<Purchase> toAcknowledge = new ArrayList<>();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()
                        && isPurchaseValid(context, purchase)) {
                    toAcknowledge.add(purchase);
                }
            }
        }
        if (toAcknowledge.isEmpty()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // The callback fires once, after the last answer. For two purchases where the first fails
        // and the second succeeds, left goes 2, 1, 0 and the callback hears false.
        final AtomicInteger left = new AtomicInteger(toAcknowledge.size());
        // A one-element array because the lambda can only capture effectively final locals.
        final boolean[] allOk = {true};
        for (Purchase purchase : toAcknowledge) {
            acknowledgePurchase(purchase, ok -> {
                if (!ok) {
                    allOk[0] = false;
                }
                if (left.decrementAndGet() == 0 && callback != null) {
                    callback.onResult(allOk[0]);
                }
            });
        }
    }

    public void handlePurchases(BillingResult billingResult, List<? extends Purchase> purchases, ResultCallback callback) {
        queryPurchases(billingResult, purchases, callback);
    }

    /**
     * The checks are repeated because callers may call this directly; the token is read now,
     * before any wait for the connection.
     */
    public void acknowledgePurchase(Purchase purchase, ResultCallback callback) {
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || purchase.isAcknowledged()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        whenConnected(() -> billingClient.acknowledgePurchase(params, result -> {
            AppUtils.writeLogFile(tag, "onAcknowledgePurchaseResponse(): " + result.getResponseCode(), 7);
            if (callback != null) {
                callback.onResult(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }
        }));
    }

    public void querySkuDetails(SkuDetailsListener listener) {
        querySkuDetails(SKUS, listener);
    }

    public void queryDiscountSkuDetails(SkuDetailsListener listener) {
        querySkuDetails(DISCOUNT_SKUS, listener);
    }

    /**
     * onSkuDetailsFetched is called first with the whole list, then onPriceUpdated once per
     * product in list order; a failed query gives an empty list and no price calls.
     */
    private void querySkuDetails(List<String> skus, SkuDetailsListener listener) {
        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        whenConnected(() -> billingClient.querySkuDetailsAsync(params, (result, list) -> {
            List<SkuDetails> details = list != null ? list : new ArrayList<SkuDetails>();
            listener.onSkuDetailsFetched(result, details);
            for (SkuDetails skuDetails : details) {
                Double usd = priceInUsd(skuDetails);
                // A price not in US dollars is passed as 0; a price of 4990000 micros in USD is
                // passed as 4.99.
                listener.onPriceUpdated(skuDetails.getSku(), skuDetails.getPrice(), usd != null ? usd : 0d);
            }
        }));
    }

    /** Opens Play's purchase flow for the SKU; the listener hears how it ended. */
    public void launchPurchase(Activity activity, PurchaseListener listener, String sku) {
        // The single SKU is queried again because the purchase flow is built from its SkuDetails.
        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        whenConnected(() -> billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // Every failure before the flow opens is reported with a null purchase and no prices.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onPurchaseFinished(result, null, sku, null, null);
                return;
            }
            SkuDetails details = null;
            if (list != null) {
                // Should the list hold the SKU more than once, the last match is used.
                for (SkuDetails candidate : list) {
                    if (sku.equals(candidate.getSku())) {
                        details = candidate;
                    }
                }
            }
            if (details == null) {
                listener.onPurchaseFinished(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                        .setDebugMessage("Unknown SKU " + sku)
                        .build(), null, sku, null, null);
                return;
            }
            // A second launch before Play answers the first overwrites these fields, and only the
            // second flow is reported.
            purchaseListener = listener;
            purchaseSku = sku;
            purchaseSkuDetails = details;
            BillingResult launched = billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(details).build());
            if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // Clearing the listener makes a later onPurchasesUpdated for this failed launch a
                // no-op.
                purchaseListener = null;
                listener.onPurchaseFinished(launched, null, sku, details.getPrice(), priceInUsd(details));
            }
        }));
    }

    /** The end of a purchase flow, from Play. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        AppUtils.writeLogFile(tag, "onPurchasesUpdated(): " + billingResult.getResponseCode(), 7);
        // The listener is read and cleared first, so each flow is reported once; updates arriving
        // with no pending flow are only logged.
        final PurchaseListener listener = purchaseListener;
        final String sku = purchaseSku;
        final SkuDetails details = purchaseSkuDetails;
        purchaseListener = null;
        if (listener == null) {
            return;
        }
        final String price = details != null ? details.getPrice() : null;
        final Double priceUSD = details != null ? priceInUsd(details) : null;
        // With several purchases, each is reported separately with the same SKU and prices.
        if (purchases == null || purchases.isEmpty()) {
            listener.onPurchaseFinished(billingResult, null, sku, price, priceUSD);
        } else {
            for (Purchase purchase : purchases) {
                listener.onPurchaseFinished(billingResult, purchase, sku, price, priceUSD);
            }
        }
    }

    public void logPurchase(BillingResult billingResult, List<? extends Purchase> purchases, Object extra) {
        StringBuilder text = new StringBuilder("Purchases, response ")
                .append(billingResult != null ? billingResult.getResponseCode() : -1).append(':');
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                text.append(' ').append(purchase.getSkus()).append(" state ").append(purchase.getPurchaseState())
                        .append(purchase.isAcknowledged() ? " acknowledged" : " not acknowledged");
            }
        }
        AppUtils.writeLogFile(tag, text.toString(), 7);
    }

    /**
     * The helper cannot be restarted after this; the order clears pending work before the
     * connection ends.
     */
    public void release() {
        released = true;
        waitingForConnection.clear();
        purchaseListener = null;
        billingClient.endConnection();
    }

    /**
     * Same as release.
     */
    public void destroy() {
        release();
    }

    /**
     * Micros divided by one million: 1990000 micros in USD gives 1.99; any other currency gives
     * null.
     */
    private static Double priceInUsd(SkuDetails details) {
        if ("USD".equalsIgnoreCase(details.getPriceCurrencyCode())) {
            return details.getPriceAmountMicros() / 1_000_000d;
        }
        return null;
    }

    /**
     * A purchase counts only when it is paid, made for this app, carries a Play order id and a
     * signature. Purchases made up by patching tools fail this.
     */
    public static boolean isPurchaseValid(Context context, Purchase purchase) {
        // Each check returns false at once, so the order does not change the result; an empty
        // signature fails like a missing one.
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        if (!context.getPackageName().equals(purchase.getPackageName())) {
            return false;
        }
        final String orderId = purchase.getOrderId();
        if (orderId == null || !orderId.startsWith("GPA.")) {
            return false;
        }
        final String signature = purchase.getSignature();
        return signature != null && !signature.isEmpty();
    }

    /** Sets the app's levels from the owned purchases. */
    public static void updatePurchaseState(Context context, String tag, BillingResult billingResult,
                                           List<? extends Purchase> purchases, AnalyticsTracker tracker) {
        // Same as handlePurchases below; both hand the list to the shared processor.
        processor.process(context, tag, billingResult, purchases, tracker);
    }

    public static void handlePurchases(Context context, String tag, BillingResult billingResult,
                                       List<? extends Purchase> purchases, AnalyticsTracker tracker) {
        processor.process(context, tag, billingResult, purchases, tracker);
    }

    public static final class Processor {

        /**
         * The private constructor leaves the static processor field as the only instance.
         */
        private Processor() {
        }

        /**
         * Only a successful answer changes anything. Each valid, paid purchase unlocks its level;
         * with none, the free level is reported.
         */
        public void process(Context context, String tag, BillingResult billingResult,
                            List<? extends Purchase> purchases, AnalyticsTracker tracker) {
            // A failed or null result changes no level and does not report the free level.
            if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                AppUtils.writeLogFile(tag, "process(): response " + (billingResult != null ? billingResult.getResponseCode() : -1), 7);
                return;
            }
            // Stays false with a null or empty list, or when no valid purchase has a known SKU.
            // For example, one valid purchase of an unknown SKU still reports the free level.
            boolean anyLevel = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (!isPurchaseValid(context, purchase)) {
                        AppUtils.writeLogFile(tag, "process(): not a valid purchase " + purchase.getSkus(), 7);
                        continue;
                    }
                    for (String sku : purchase.getSkus()) {
                        // The or-assignment evaluates unlock for every SKU, so no later SKU is
                        // skipped once a level is found.
                        anyLevel |= unlock(sku);
                    }
                }
            }
            if (!anyLevel) {
                DashCamTravel.Companion.reportFreeLevel();
            }
        }

        /**
         * Returns whether the SKU is known; levels are only set to true here, never cleared. The
         * full-price and discounted variants of a product call the same setter.
         */
        private static boolean unlock(String sku) {
            switch (sku) {
                case "purch_level_c1_v1":
                    DashCamTravel.setLevelC1(true);
                    return true;
                case "purch_level_c2_v1":
                case "purch_level_c2_v2":
                case "purch_level_c2_v2_off20":
                    DashCamTravel.setLevelC2(true);
                    return true;
                case "purch_level_c2_overlay_v1":
                case "purch_level_c2_overlay_v1_off20":
                    DashCamTravel.setLevelC2Overlay(true);
                    return true;
                case "purch_level_c3_v1":
                case "purch_level_c3_v1_off20":
                    DashCamTravel.setLevelC3(true);
                    return true;
                case "purch_level_cx_v1":
                case "purch_level_cx_v1_off20":
                    DashCamTravel.setLevelCX(true);
                    return true;
                default:
                    return false;
            }
        }
    }
}
