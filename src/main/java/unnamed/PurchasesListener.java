package unnamed;

import java.util.List;

public interface PurchasesListener {
   /**
    * Called with a billing result object and the purchases list that goes with it.
    */
   void onPurchasesUpdated(com.android.billingclient.api.a result, List purchases);
}
