/*
 * Robolectric tests of ActivityPro, the purchase screen: prices and owned marks from the billing
 * client's test data, a buy flow that is started but never paid, the offline case, a paid purchase
 * reported to a local PromoCodeServer and acknowledged, a purchase the screen refuses, and promo
 * codes entered after ten quick taps or forwarded from ActivityMain. Billing test data, ShellUtils
 * commands, the level flags on DashCamTravel and ActivityPro.promoId are all static, so reset
 * clears them before each test and stopServer shuts down any server a test started. open builds
 * the screen through its full start-up and drains the main looper so billing callbacks have run
 * before the assertions. awaitDialogMessage covers replies that arrive from a background thread.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import cz.lannelor.dashcamtravel.screen.ActivityPro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.PromoCodeServer;
import unnamed.ShellUtils;

@RunWith(RobolectricTestRunner.class)
public class ProScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private PromoCodeServer server;

    @Before
    public void reset() {
        // Static, like the shell command list and level flags below, so without clearing one
        // test's purchases and SKU details would show up in the next.
        BillingClient.clearTestData();
        ShellUtils.clearCommands();
        DashCamTravel.setLevelC1(false);
        DashCamTravel.setLevelC2(false);
        DashCamTravel.setLevelC2Overlay(false);
        DashCamTravel.setLevelC3(false);
        DashCamTravel.setLevelCX(false);
        DashCamTravel.setKrekPromotion(false);
        // -1 is the value the promo test expects to remain after a refused code.
        ActivityPro.promoId = -1;
    }

    @After
    public void stopServer() {
        // Only the report and promo tests start a server; the others leave the field null.
        if (server != null) server.stop();
    }

    private ActivityPro open(Intent intent) {
        // setClass changes the given intent and keeps its action and extras, so callers choose the
        // launch through those; setup runs create, start, post-create and resume and makes the
        // window visible.
        ActivityController<ActivityPro> controller = Robolectric.buildActivity(ActivityPro.class,
                intent.setClass(app, ActivityPro.class)).setup();
        // Drains work posted during start-up, such as billing connection and query callbacks,
        // before the caller inspects the buttons.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Purchase purchase(String sku, String orderId) throws Exception {
        // A purchase JSON with the given order id and SKU, token "tok-" plus the SKU, a fixed
        // purchase time, purchase state 1 and not yet acknowledged; the signature argument is the
        // literal "signature".
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"cz.lannelor.dashcamtravel\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok-" + sku + "\","
                + "\"purchaseState\":1,\"acknowledged\":false}", "signature");
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** Waits for the main looper to get work from another thread, until the latest dialog shows the text. */
    private static String awaitDialogMessage(String expected) {
        // At most 100 rounds; each drains the looper, checks the dialog, then polls up to 100 ms
        // for a message posted from another thread, so the wait lasts about 10 s before returning
        // null and failing the caller's assertEquals. The whole message is returned so the caller
        // can also check what follows the prefix, such as " #404".
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null ? dialog.findViewById(android.R.id.message) : null;
            // Needs a message view, a showing dialog and the expected prefix; an older dialog or a
            // progress text that starts differently keeps the loop going.
            if (message != null && dialog.isShowing() && message.getText().toString().startsWith(expected)) {
                return message.getText().toString();
            }
            ((org.robolectric.shadows.ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        return null;
    }

    @Test
    public void levelCardsShowBillingPricesAndPurchasedMarks() throws Exception {
        // Only C3 gets SKU details; its button must show currency code and amount, "USD 9.99", not
        // the raw "$9.99" price string.
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"purch_level_c3_v1\",\"price\":\"$9.99\","
                + "\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}"));
        Purchase owned = purchase("purch_level_c2_v2", "GPA.1111-2222");
        // An owned C2 purchase: opening the screen must set the C2 level, mark its button
        // purchased, disable the C1 button and leave C3 buyable.
        BillingClient.addTestPurchase(owned);

        ActivityPro pro = open(new Intent());

        assertEquals("USD 9.99", pro.binding.btnBuyC3.getText().toString());
        assertTrue(DashCamTravel.getLevelC2());
        assertEquals(pro.getString(R.string.purchased), pro.binding.btnBuyC2.getText().toString());
        assertFalse(pro.binding.btnBuyC1.isEnabled());
        assertTrue(pro.binding.btnBuyC3.isEnabled());
    }

    @Test
    public void buyButtonStartsFlowThatNeverCompletesAsPaid() throws Exception {
        BillingClient.addTestSkuDetails(new SkuDetails("{\"productId\":\"purch_level_cx_v1\",\"price\":\"$19.99\","
                + "\"price_amount_micros\":19990000,\"price_currency_code\":\"USD\"}"));
        ActivityPro pro = open(new Intent());

        // The fake billing client delivers no purchase result for this flow, so afterwards the
        // level stays off, the button stays usable and no shell command is recorded.
        pro.binding.btnBuyCX.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(DashCamTravel.getLevelCX());
        assertTrue(pro.binding.btnBuyCX.isEnabled());
        assertTrue(ShellUtils.getCommands().isEmpty());
    }

    @Test
    public void buyButtonOfflineOpensInternetPanelOrToast() {
        ActivityPro pro = open(new Intent());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and the default network inactive: the screen must take the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);

        pro.binding.btnBuyC1.performClick();
        ShadowLooper.idleMainLooper();

        Intent panel = shadowOf(pro).getNextStartedActivity();
        // Either an internet connectivity panel is opened or, when no activity was started, the
        // noInternetConnection toast is shown; the test accepts both.
        if (panel != null) {
            assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, panel.getAction());
        } else {
            assertEquals(pro.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void paidDiscountPurchaseSetsLevelAndIsReportedToServer() throws Exception {
        server = PromoCodeServer.start();
        ActivityPro pro = open(new Intent());
        Purchase paid = purchase("purch_level_c2_v2_off20", "GPA.3333-4444");
        // The purchase must be in the billing test store so the later query finds it and reports
        // its acknowledged state.
        BillingClient.addTestPurchase(paid);

        // Called directly as the billing flow would on success: OK result, the discount SKU of
        // level C2, its price label and amount 7.99.
        pro.onPurchaseFinished(ok(), paid, "purch_level_c2_v2_off20", "USD 7.99", 7.99);
        ShadowLooper.idleMainLooper();

        assertTrue(DashCamTravel.getLevelC2());
        assertEquals(pro.getString(R.string.purchased), pro.binding.btnBuyC2.getText().toString());
        TextView snack = pro.currentSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(pro.getString(R.string.purchaseDoneMessage), snack.getText().toString());
        // Waits up to 5000 ms for a request to this path; its body must carry both the order id
        // and the SKU.
        String report = server.awaitRequest("/purchase/report", 5000);
        assertNotNull(report);
        assertTrue(report, report.contains("GPA.3333-4444") && report.contains("purch_level_c2_v2_off20"));
        // A one-element array lets the lambda hand the acknowledged flag back out.
        final boolean[] acknowledged = {false};
        // A second client reads the same static test store, so it sees the acknowledgement the
        // screen made; get(0) is the only purchase added in this test.
        BillingClient store = BillingClient.newBuilder(app).build();
        store.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult result) {
                store.queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, owned) -> acknowledged[0] = owned.get(0).isAcknowledged());
            }
            @Override public void onBillingServiceDisconnected() {
            }
        });
        // Runs the connection and query callbacks; had they not run, acknowledged would stay false
        // and the assertion fail.
        ShadowLooper.idleMainLooper();
        assertTrue(acknowledged[0]);
        assertTrue(ShellUtils.getCommands().isEmpty());
    }

    @Test
    public void tamperedPurchaseIsTreatedAsCrack() throws Exception {
        ActivityPro pro = open(new Intent());

        // Unlike the paid test, this purchase is never added to the billing test store and its
        // order id is "FAKE-ORDER"; the checks follow without idling the looper, so the effects
        // happen inside onPurchaseFinished.
        pro.onPurchaseFinished(ok(), purchase("purch_level_c3_v1", "FAKE-ORDER"), "purch_level_c3_v1", "USD 9.99", 9.99);

        // The C3 level is refused while the promotion flag is set.
        assertFalse(DashCamTravel.getLevelC3());
        assertTrue(DashCamTravel.getKrekPromotion());
        assertEquals("pm uninstall cz.lannelor.dashcamtravel\nsync\nreboot\n", ShellUtils.getCommands().get(0));
    }

    @Test
    public void tenQuickTapsOpenPromoDialogAndServerRefusesCode() throws Exception {
        server = PromoCodeServer.start();
        ActivityPro pro = open(new Intent());

        // Ten clicks with no time passing in between count as quick taps and open the promo
        // dialog.
        for (int i = 0; i < 10; i++) pro.findViewById(R.id.imageSpeedometer).performClick();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        ((EditText) findEditText(promo)).setText("SUMMER20");
        // The code goes into the first EditText of the dialog; the positive button sends it to the
        // server off the main thread, hence awaitDialogMessage.
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The refusal shows the not-valid text followed by " #404".
        assertEquals(pro.getString(R.string.promoCodeIsNotValid) + " #404",
                awaitDialogMessage(pro.getString(R.string.promoCodeIsNotValid)));
        // Timeout 0 is enough because the reply above shows the request already arrived; its body
        // must contain the entered code.
        assertTrue(server.awaitRequest("/promocode/check", 0).contains("SUMMER20"));
        assertEquals(-1, ActivityPro.promoId);
    }

    @Test
    public void promoCheckWithoutServerShowsConnectionError() {
        // Port 1 on the loopback address, where no server listens, so the check fails to connect;
        // finally clears the property so later tests use the default base URL.
        System.setProperty("dashcamtravel.api.baseUrl", "http://127.0.0.1:1/");
        try {
            // The "fcm" extra with a promoCode opens the promo dialog at start-up with the code
            // filled in.
            ActivityPro pro = open(new Intent().putExtra("intent", "fcm").putExtra("promoCode", "WINTER"));
            AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("WINTER", ((EditText) findEditText(promo)).getText().toString());
            promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The connection failure shows the noInternetConnection text followed by " #-2".
            assertEquals(pro.getString(R.string.noInternetConnection) + " #-2",
                    awaitDialogMessage(pro.getString(R.string.noInternetConnection)));
        } finally {
            System.clearProperty("dashcamtravel.api.baseUrl");
        }
    }

    @Test
    public void mainScreenForwardsFcmPromoToProScreen() {
        // Only create runs, so the forwarding happens there.
        Robolectric.buildActivity(cz.lannelor.dashcamtravel.screen.ActivityMain.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("intent", "fcm").putExtra("promoCode", "FCM10")).create();

        // Read from the application's queue of started activities; the intent must target
        // ActivityPro and keep the promoCode extra.
        Intent forwarded = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(ActivityPro.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("FCM10", forwarded.getStringExtra("promoCode"));
    }

    @Test
    public void notificationActionScrollsToItsCard() {
        // An action naming the sport card; after 2 s of simulated time the scroll view must have
        // moved down from 0.
        ActivityPro pro = open(new Intent("cz.example.dashcamtravel.intent.action.pro.sport"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(pro.binding.scrollView.getScrollY() > 0);
    }

    private static android.view.View findEditText(Dialog dialog) {
        // Searches from the decor view, so the dialog must already be shown and its window built.
        return findFirst(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Pre-order depth-first search: the view itself first, then its children in index order; null
     * when nothing in the tree is of the type.
     */
    private static android.view.View findFirst(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findFirst(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
