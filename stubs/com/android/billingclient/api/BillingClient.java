// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): no Play Store here, so nothing is bought. Queries answer "no purchases" and a purchase flow ends as cancelled; only purchases and product details a test puts in with the static test methods are returned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers are delivered later on the main thread, as Play Billing does.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // What a test has put in: owned purchases (by token) and product details (by SKU).
    private static final Map<String, Purchase> testPurchases = new LinkedHashMap<>();
    private static final Map<String, SkuDetails> testSkuDetails = new LinkedHashMap<>();

    /** Test hook: the store will report this purchase as owned. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        testPurchases.put(purchase.getPurchaseToken(), purchase);
    }

    /** Test hook: the store will know this product. */
    public static synchronized void addTestSkuDetails(SkuDetails skuDetails) {
        testSkuDetails.put(skuDetails.getSku(), skuDetails);
    }

    /** Test hook: forgets everything put in. */
    public static synchronized void clearTestData() {
        testPurchases.clear();
        testSkuDetails.clear();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, since no service is bound;
     * ready is set before the answer is posted, so queries made right after succeed.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Ignores skuType and returns every test purchase, of any type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(testPurchases.values());
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Answers from the test details by SKU alone, silently skipping unknown SKUs.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = testSkuDetails.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The flow opens, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (params.getSkuDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No SKU details");
        }
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "No payment made"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Checks no connection, unlike Play Billing, which answers SERVICE_DISCONNECTED when not
     * ready; only a test purchase with that token is acknowledged, by storing a copy whose JSON
     * has acknowledged set true.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Purchase owned = testPurchases.get(params.getPurchaseToken());
            if (owned != null) {
                try {
                    JSONObject json = new JSONObject(owned.getOriginalJson());
                    json.put("acknowledged", true);
                    testPurchases.put(params.getPurchaseToken(), new Purchase(json.toString(), owned.getSignature()));
                    code = BillingResponseCode.OK;
                } catch (JSONException e) {
                    code = BillingResponseCode.ERROR;
                }
            }
        }
        final BillingResult answer = result(code, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Requires neither a listener nor enablePendingPurchases, both of which Play Billing's
         * build demands by throwing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
