// Stand-in for the Facebook SDK app-events reporter (SDK start, price and purchase events): takes what is reported, sends nothing.
package unnamed;

import android.content.Context;

/**
 * Reports the prices shown on the Pro screen and the purchases made to the ads network's
 * app-events service. Here nothing is sent.
 */
public final class PriceReporter {

    public PriceReporter(Context context) {
    }

    /** Starts the reporter once per process. */
    public static void fetchPrices() {
    }

    public void reportPrice(String sku, String price, double priceUSD) {
    }

    public void reportPurchasePrice(String sku, String price, Double priceUSD) {
    }
}
