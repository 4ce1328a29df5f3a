// Stand-in for the Facebook SDK app-events reporter (SDK start, price and purchase events): records what is reported, sends nothing.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports the prices shown on the Pro screen and the purchases made to the ads network's
 * app-events service. Here: each report is recorded as "event:sku:price:priceUSD" (read back
 * with {@link #getReports()}) and nothing is sent.
 */
public final class PriceReporter {

    private static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean started;

    private final Context context;

    public PriceReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts the reporter once per process. */
    public static void fetchPrices() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    public void reportPrice(String sku, String price, double priceUSD) {
        reports.add("price:" + sku + ":" + price + ":" + priceUSD);
    }

    public void reportPurchasePrice(String sku, String price, Double priceUSD) {
        reports.add("purchase:" + sku + ":" + price + ":" + priceUSD);
    }

    public static List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
