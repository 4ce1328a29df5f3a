/*
 * Declares one method taking a billing library BillingResult and a list of Purchase objects.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesListener {
   void onPurchasesUpdated(BillingResult result, List<? extends Purchase> purchases);
}
