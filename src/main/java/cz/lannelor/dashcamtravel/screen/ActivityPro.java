/*
 * Drives the paid-levels screen. It loads store prices and existing purchases through
 * BillingHelper, launches purchases, marks owned levels, and can unlock discounted variants
 * through a promo code checked by a remote API. onCreate wires the view binding and the billing
 * helper, with this activity as its listener, then queries purchases and SKU details; the
 * callbacks fill button prices and run the cumulative markXxPurchased chain. Dialogs are tracked
 * in a map keyed by DialogKey codes. Progress dialogs are posted with a delay on mainHandler, so
 * dismissing PROGRESS_BAR can cancel them before they appear. The static promoId carries a
 * validated promotion across activity instances until a discounted purchase is reported.
 */
package cz.lannelor.dashcamtravel.screen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.helpers.BillingHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityProBinding;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.DeviceUtils;
import unnamed.Dialogs;
import unnamed.PreferenceStore;
import unnamed.PriceReporter;
import unnamed.ProState;
import unnamed.ShellUtils;
import unnamed.SnackbarDuration;
import unnamed.ApiClient;
import unnamed.SnackbarUtils;
import unnamed.ApiRequest;
import unnamed.PromoCodeResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves as the listener for all four BillingHelper callback interfaces. It is passed
 * both to setListener and as the callback argument of each query and purchase call.
 */
public class ActivityPro extends BaseActivity implements BillingHelper.PurchasesListener,
        BillingHelper.SkuDetailsListener, BillingHelper.PurchaseListener, BillingHelper.ConnectionListener {
    /**
     * Used as the log tag, as the screen name in the analytics event, and as the tag handed to
     * BillingHelper and updatePurchaseState.
     */
    public static final String TAG = "ActivityPro";
    public ActivityProBinding binding;
    public Context context;
    /**
     * refreshLevelsUI copies these flags from the DashCamTravel level getters; c2v1 is taken from
     * the overlay level, as written. onPurchaseFinished reads them: a failing response for a SKU
     * whose flag is still false sets krekWarned.
     */
    public boolean c1KrekWarned = false,
                   c2v1KrekWarned = false,
                   c2v2KrekWarned = false,
                   c2OverlayKrekWarned = false,
                   c3KrekWarned = false,
                   cxKrekWarned = false;
    /**
     * Static, so it outlives this activity; -1 means no promotion. validatePromoCode sets it from
     * the server response and reportPurchase resets it. showDiscountBadges needs it to be at least
     * 0, while onResume only calls that method when it is above 0.
     */
    public static int promoId = -1;
    /**
     * Never added to the layout. It only supplies the outlined style's tint, stroke colour and
     * stroke width, which markButtonPurchased copies onto buttons that are already bought.
     */
    public MaterialButton templateButton;
    /**
     * Every runnable posted here is a delayed progress dialog. That lets
     * dismissDialog(PROGRESS_BAR) and dismissAllDialogs clear them all with
     * removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Snackbar currentSnackbar = null;
    /**
     * Static flag set true in onResume and false in onPause.
     */
    public static boolean resumed;
    /**
     * Tap-streak state for onBtnSpeedometer; 0 means no streak is running.
     */
    public long lastClickTime = 0L;
    public int clickCount = 0;
    @SuppressLint("UseSparseArrays")
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    /**
     * Despite the field name, this holds the application's AnalyticsTracker; every analytics and
     * Firebase property call in this class goes through it.
     */
    public AnalyticsTracker settings;
    public BillingHelper billingHelper;
    public PriceReporter priceReporter;

    /**
     * Reads the application's PreferenceStore on each call. Here it is used for the units
     * preference and the web-user flag.
     */
    public PreferenceStore getPrefs() {
        return ((DashCamTravel) getApplication()).getPreferences();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.writeLogFile(TAG, "onCreate()", 7);
        binding = ActivityProBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        updateUnitImages();
        binding.levelFreeText.setText(buildLevelText(ActivityPro.LevelType.FREE, true));
        binding.levelStartText.setText(buildLevelText(ActivityPro.LevelType.START, true));
        binding.levelProfessionalText.setText(buildLevelText(ActivityPro.LevelType.PROFESSIONAL, true));
        binding.levelProfessionalOverlayText.setText(buildLevelText(ActivityPro.LevelType.PROFESSIONAL_OVERLAY, true));
        binding.levelSportText.setText(buildLevelText(ActivityPro.LevelType.SPORT, true));
        binding.levelUnlimitedText.setText(buildLevelText(ActivityPro.LevelType.UNLIMITED, true));

        templateButton = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        context = this;
        this.billingHelper = new BillingHelper(this, TAG);
        this.billingHelper.setListener(this);
        this.priceReporter = new PriceReporter(this);
        this.settings = ((DashCamTravel) getApplication()).getAnalyticsTracker();
        this.settings.logEvent("Screen", TAG, null);

        // The 300 ms delay means that if onPurchasesFetched or a Play error arrives first,
        // dismissDialog(PROGRESS_BAR) removes the pending post and no progress dialog ever shows.
        postShowProgress(300L);
        this.billingHelper.queryPurchases(this);
        this.billingHelper.querySkuDetails(this);

        if (DashCamTravel.getLevel0TitleActive()) {
            binding.titleText.setText(getString(R.string.unlockFeatures));
        }

        Intent intent = getIntent();
        // A missing action is mapped to "", because a Java switch on a null String throws
        // NullPointerException. Any unmatched action leaves the scroll view at its top.
        switch (intent.getAction() != null ? intent.getAction() : "") {
            case "cz.example.dashcamtravel.intent.action.pro.professional":
                scrollToCardView(binding.cardProfessional);
                break;
            case "cz.example.dashcamtravel.intent.action.pro.professional_overlay":
                scrollToCardView(binding.cardProfessionalOverlay);
                break;
            case "cz.example.dashcamtravel.intent.action.pro.sport":
                scrollToCardView(binding.cardSport);
                break;
        }

        // Every extra is logged. The first pair with key "intent" and value "fcm" (compared
        // case-insensitively) records the notification click and opens the promo dialog; the break
        // stops the scan at that pair.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String it : extras.keySet()) {
                Object value = extras.get(it);
                String sVal = value.toString();
                AppUtils.logDebug(TAG, "Extra data(" + it + ")=>" + sVal);

                if (it.equalsIgnoreCase("intent") && sVal.equalsIgnoreCase("fcm")) {
                    /* po kliku na notifikaci*/
                    settings.setFirebaseUserProperty("PromotionState", "noti clicked");
                    settings.setFirebaseUserProperty("PromotionStateDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                    settings.sendPromotionState("noti clicked");
                    // When the "promoCode" extra is absent, getString returns null, so the dialog
                    // opens in edit mode for the user to type a code.
                    showPromotionDialogWithCode(extras.getString("promoCode"));
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.writeLogFile(TAG, "onDestroy()", 7);
        // The billing connection is released and any indefinite snackbar is dismissed before the
        // activity is torn down by super.onDestroy().
        this.billingHelper.release();
        dismissSnackbar();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.writeLogFile(TAG, "onPause()", 7);
        resumed = false;
        // This also removes pending progress posts, so a delayed progress dialog cannot appear
        // while the activity is paused.
        dismissAllDialogs();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.writeLogFile(TAG, "onResume()", 7);
        resumed = true;
        // Reapplies the discount buttons each time the screen resumes while a validated promotion
        // is still held in the static promoId.
        if((promoId > 0)) {
            showDiscountBadges();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.writeLogFile(TAG, "onStop()", 7);
    }

    @Override
    public void onPriceUpdated(String sku, String price, double priceUSD) {
        // The SKU, the localized price and the USD price are logged as one colon-joined event
        // label, then forwarded to the price reporter.
        this.settings.logEvent("Price", sku + ":" + price + ":" + priceUSD, null);

        this.priceReporter.reportPrice(sku, price, priceUSD);
    }

    @Override
    public void onPlayError(int errorCode) {
        // runOnUiThread runs the call immediately on the main thread and posts it otherwise, so
        // the dialog dismissal and toasts always run on the UI thread.
        runOnUiThread(() -> showPlayServiceError(errorCode));
    }

    private void showPlayServiceError(int errorCode) {
        dismissDialog(DialogKey.PROGRESS_BAR);

        // -1 and 3 match the BillingClient codes for a disconnected service and unavailable
        // billing. Any other code only dismisses the progress dialog.
        if (errorCode == -1) {
            AppUtils.showToast(this, getString(R.string.googlePlayServiceDisconnected), 1);
        } else if (errorCode == 3) {
            AppUtils.showToast(this, getString(R.string.googlePlayNotAvailable), 1);
        }
    }

    @Override
    public void onPurchasesFetched(BillingResult billingResult, List<? extends Purchase> purchases) {
        AppUtils.writeLogFile(TAG, "getPurchasesAsyncFinished()", 7);
        dismissDialog(DialogKey.PROGRESS_BAR);
        this.billingHelper.handlePurchases(billingResult, purchases, null);
        BillingHelper.updatePurchaseState(this, TAG, billingResult, purchases, this.settings);
        refreshLevelsUI();
    }

    /**
     * Nastavi cenu do buttonu
     * @param billingResult listener result
     * @param skuDetailsList detaily k IAP
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onSkuDetailsFetched(BillingResult billingResult, List<? extends SkuDetails> skuDetailsList) {
        // The response code is logged with its debug message. It does not stop price filling; only
        // the ready flag depends on it.
        int responseCode = billingResult.getResponseCode();
        AppUtils.writeLogFile(TAG, "getSkuDetailsFinished(), responseCode: " + responseCode + ". 0 is OK. Message: " + billingResult.getDebugMessage(), 7);

        // With no list, the method returns before ProState.ready can be set, even when the
        // response code is 0.
        if (skuDetailsList == null) {
            return;
        }
        if (responseCode == 0) {
            ProState.ready.set(true);
        }

        float price;
        // A SKU whose level is already owned is skipped, so its button keeps the "purchased" text
        // set by refreshLevelsUI instead of being overwritten with a price.
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals("purch_level_c1_v1") && DashCamTravel.getLevelC1()) {
                continue;
            }
            if ((skuDetails.getSku().equals("purch_level_c2_v1") || skuDetails.getSku().equals("purch_level_c2_v2")) && DashCamTravel.getLevelC2()) {
                //UnlockedOnly zaplacen C2, i jeho v2 dostane
                continue;
            }
            if (skuDetails.getSku().equals("purch_level_c2_overlay_v1") && DashCamTravel.getLevelC2Overlay()) {
                continue;
            }
            if (skuDetails.getSku().equals("purch_level_c3_v1") && DashCamTravel.getLevelC3()) {
                continue;
            }
            if (skuDetails.getSku().equals("purch_level_cx_v1") && DashCamTravel.getLevelCX()) {
                continue;
            }

            // Prices arrive in micros and are divided by 1,000,000 and rounded to 2 places. For
            // example, 4990000 micros gives "EUR 4.99". The _off20 cases fill the discount buttons
            // that showDiscountBadges makes visible.
            switch (skuDetails.getSku()) {
                case "purch_level_c1_v1":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyC1.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    break;
                case "purch_level_c2_v2":
                    // For C2 the variable holds the price inflated by 1.1, for the struck-through
                    // label, while the button text is computed separately from the real price.
                    price = (float) AppUtils.roundDouble((skuDetails.getPriceAmountMicros() * 1.1f / 1000000), 2);
                    binding.btnBuyC2.setText(skuDetails.getPriceCurrencyCode() + " " + (AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2)));
                    showStruckDiscountPrice(binding.oldPriceC2, price, skuDetails.getPriceCurrencyCode());
                    break;
                case "purch_level_c2_v2_off20":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyC2Off20.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    break;
                case "purch_level_c2_overlay_v1":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyC2Overlay.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    // The price variable is reused: after the button text is set, it is recomputed
                    // as 1.2 times the real price for the struck-through label.
                    price = (float) AppUtils.roundDouble((skuDetails.getPriceAmountMicros() * 1.2f / 1000000), 2);
                    showStruckDiscountPrice(binding.oldPriceC2Overlay, price, skuDetails.getPriceCurrencyCode());
                    break;
                case "purch_level_c2_overlay_v1_off20":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyC2OverlayOff20.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    break;
                case "purch_level_c3_v1":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyC3.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    // Worked example: 10000000 micros times 1.3 gives 13.0, which
                    // showStruckDiscountPrice turns into "13.99" with a strike-through.
                    price = (float) AppUtils.roundDouble((skuDetails.getPriceAmountMicros() * 1.3f / 1000000), 2);
                    showStruckDiscountPrice(binding.oldPriceC3, price, skuDetails.getPriceCurrencyCode());
                    break;
                case "purch_level_c3_v1_off20":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyC3Off20.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    break;
                case "purch_level_cx_v1":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyCX.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    price = (float) AppUtils.roundDouble((skuDetails.getPriceAmountMicros() * 1.4f / 1000000), 2);
                    showStruckDiscountPrice(binding.oldPriceCX, price, skuDetails.getPriceCurrencyCode());
                    break;
                case "purch_level_cx_v1_off20":
                    price = (float) AppUtils.roundDouble(((float)skuDetails.getPriceAmountMicros() / 1000000), 2);
                    binding.btnBuyCXOff20.setText(skuDetails.getPriceCurrencyCode() + " " + price);
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showStruckDiscountPrice(TextView textView, float price, String title) {
        try {
            String fl = String.valueOf(price);
            fl = fl.replaceFirst("\\.[^.]*$", ".99");
            textView.setText(title + " " + fl);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError("#1", e);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated UI.
     */
    public final void refreshLevelsUI() {
        // The mark calls only disable buttons and never re-enable them. Their order does not
        // matter, because each one checks its own level flag.
        AppUtils.writeLogFile(TAG, "setLevelsUI()", 1);
        markC1Purchased();
        markC2Purchased();
        markC2OverlayPurchased();
        markC3Purchased();
        markCxPurchased();

        // These krek flags are refreshed here so that onPurchaseFinished compares against the
        // levels known at the last purchase fetch.
        c1KrekWarned = DashCamTravel.getLevelC1();
        c2v1KrekWarned = DashCamTravel.getLevelC2Overlay();
        c2v2KrekWarned = DashCamTravel.getLevelC2();
        c2OverlayKrekWarned = DashCamTravel.getLevelC2Overlay();
        c3KrekWarned = DashCamTravel.getLevelC3();
        cxKrekWarned = DashCamTravel.getLevelCX();
    }

    @SuppressLint("PrivateResource")
    public final void markButtonPurchased(MaterialButton button) {
        button.setText(getString(R.string.purchased));
        button.setEnabled(false);
        button.setBackgroundTintList(templateButton.getBackgroundTintList());
        button.setStrokeColor(templateButton.getStrokeColor());
        button.setStrokeWidth(templateButton.getStrokeWidth());
    }

    public final void markC1Purchased() {
        if (!DashCamTravel.getLevelC1()) { return;}
        markButtonPurchased(binding.btnBuyC1);
    }

    //purchased C1 plus C2 mark
    public final void markC2Purchased() {
        if (!DashCamTravel.getLevelC2()) { return;}
        markButtonPurchased(binding.btnBuyC2);
        markButtonPurchased(binding.btnBuyC1);
    }

    //purchased C2Overlay plus C1 & C2 mark
    public final void markC2OverlayPurchased() {
        // Owning C2Overlay disables the C1 and C2 buttons as well as its own.
        if (!DashCamTravel.getLevelC2Overlay()) { return;}
        markButtonPurchased(binding.btnBuyC2Overlay);
        markButtonPurchased(binding.btnBuyC1);
        markButtonPurchased(binding.btnBuyC2);
    }

    //purchased C3 plus C1, C2 & C2Overlay mark
    public final void markC3Purchased() {
        // Owning C3 disables the C1, C2 and C2Overlay buttons as well, but leaves CX buyable.
        if (!DashCamTravel.getLevelC3()) { return;}
        markButtonPurchased(binding.btnBuyC3);
        markButtonPurchased(binding.btnBuyC1);
        markButtonPurchased(binding.btnBuyC2);
        markButtonPurchased(binding.btnBuyC2Overlay);
    }

    //level X1
    public final void markCxPurchased() {
        // CX disables all five base buttons. The off20 buttons are handled by showDiscountBadges,
        // which does nothing once CX is owned.
        if (!DashCamTravel.getLevelCX()) { return;}
        markButtonPurchased(binding.btnBuyCX);
        markButtonPurchased(binding.btnBuyC1);
        markButtonPurchased(binding.btnBuyC2);
        markButtonPurchased(binding.btnBuyC2Overlay);
        markButtonPurchased(binding.btnBuyC3);
    }

    /**
     * Every buy handler follows the same pattern. When offline it shows the connectivity panel or
     * a toast and stops. Otherwise it posts a progress dialog after 150 ms and launches the
     * purchase, whose result arrives in onPurchaseFinished.
     */
    public void onBtnBuyC1(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC1()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c1_v1");
    }

    public void onBtnBuyC2(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC2()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c2_v2");
    }

    /**
     * The off20 handlers launch the discounted SKUs; their buttons are visible only after
     * showDiscountBadges has run for a validated promotion.
     */
    public void onBtnBuyC2Off20(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC2Off20()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c2_v2_off20");
    }

    public void onBtnBuyC2Overlay(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC2Overlay()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c2_overlay_v1");
    }

    public void onBtnBuyC2OverlayOff20(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC2OverlayOff20()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c2_overlay_v1_off20");
    }

    public void onBtnBuyC3(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC3()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c3_v1");
    }

    public void onBtnBuyC3Off20(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyC3Off20()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_c3_v1_off20");
    }

    public void onBtnBuyCX(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyCX()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_cx_v1");
    }

    public void onBtnBuyCXOff20(View view) {
        AppUtils.writeLogFile(TAG, "onBtnBuyCXOff20()", 7);
        if (!AppUtils.hasNetwork(this)) {
            showOfflineMessage();
            return;
        }

        postShowProgress(150L);
        this.billingHelper.launchPurchase(this, this, "purch_level_cx_v1_off20");
    }

    public void onBtnSpeedometer(View view) {
        // Owning CX disables the hidden promo entry point entirely.
        if (DashCamTravel.getLevelCX()) {
            return;
        }

        // ten quick taps open the promotion dialog
        if (lastClickTime == 0 || (System.currentTimeMillis() - lastClickTime < 500L)) {
            lastClickTime = System.currentTimeMillis();
            clickCount++;
            if (clickCount == 10) {
                AppUtils.writeLogFile(TAG, "onBtnSpeedometer()", 7);
                showPromotionDialog();
            }
        } else {
            lastClickTime = 0;
            clickCount = 0;
        }
    }

    public void scrollToCardView(View view) {
        // view.post defers the scroll until after layout, so getLocationOnScreen returns the
        // card's final position instead of zeros.
        view.post(() -> adjustScrollToView(view));
    }

    /**
     * The card's on-screen Y minus the device's top offset becomes the target scroll Y. This is
     * computed in onCreate while the scroll position is still at its start.
     */
    private void adjustScrollToView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Define a margin that you want to add from the top of the screen if necessary
        int margin = DeviceUtils.getTopOffset(this);

        // Adjust the scroll to the corresponding position
        // Subtract the desired margin to create an offset
        binding.scrollView.smoothScrollTo(0, location[1] - margin);
    }

    /**
     * The reference is cleared after dismissing, so a repeated call does nothing.
     */
    public final void dismissSnackbar() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }
    }

    /**
     * The error code is the HTTP status from validatePromoCode; for example, 404 shows the
     * invalid-code text followed by "#404".
     */
    public final void showPromoInvalid(int errCode) {
        final String errText = getString(R.string.promoCodeIsNotValid) + " #" + errCode;
        showPromoErrorDialog(errText);
    }

    /**
     * The post is cancelled if dismissDialog(PROGRESS_BAR) or dismissAllDialogs runs before the
     * delay ends; both remove every pending callback on mainHandler.
     */
    public final void postShowProgress(long delay) {
        mainHandler.postDelayed(this::showProgressDialog, delay);
    }

    private void showProgressDialog() {
        AlertDialog.Builder builder;

        try {
            // Neither touch nor cancel closes it; only onProgressDialogKey or a dismiss through
            // the map does.
            builder = new AlertDialog.Builder(this).setCancelable(false);
            builder.setView(R.layout.progressbar);
            builder.setOnKeyListener((di, i, event) -> onProgressDialogKey(di, i, event));
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                dialog.show();
            }
            // The dialog is stored even when the activity is finishing and it was not shown, so
            // later dismiss calls still find an entry.
            dialogs.put(DialogKey.PROGRESS_BAR.getCode(), dialog);
        } catch (final Exception e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
        }
    }

    /**
     * The key action is not checked, so any back key event dismisses the progress dialog and
     * finishes the whole screen. Returning false leaves the event unconsumed.
     */
    private boolean onProgressDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Dialog x = dialogs.get(DialogKey.PROGRESS_BAR.getCode());
            if (x != null) {
                x.dismiss();
            }
            ActivityPro.this.finish();
        }
        return false;
    }

    public final void showPromoErrorDialog(String errText) {
        // Dialogs.createMessageDialog may return null; only a non-null dialog is shown and tracked
        // under PROMOTION_ERR.
        Dialog dialog = Dialogs.createMessageDialog(context, getString(R.string.specialPromotion),
                errText, getString(R.string.ok), null);
        if (dialog != null) {
            dialog.show();
            dialogs.put(DialogKey.PROMOTION_ERR.getCode(), dialog);
        }
    }

    public final void showConnectionError(final Throwable t) {
        String errText = getString(R.string.errConnection) + " #-1";

        // A ConnectException gets the no-internet text with "#-2"; every other failure keeps the
        // generic connection error with "#-1".
        if (t instanceof ConnectException) {
            errText = getString(R.string.noInternetConnection) + " #-2";
        }
        showPromoErrorDialog(errText);
    }

    public final void showOfflineMessage() {
        AppUtils.writeLogFile(TAG, "Device is offline", 7);

        // On Android 10 and later, the system internet connectivity panel opens if some activity
        // can handle it. Otherwise, and on older versions, only a toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            if (panelIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(panelIntent);
            } else {
                AppUtils.showToast(getApplicationContext(),
                        getString(R.string.noInternetConnection), 1);
            }
        } else {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.noInternetConnection), 1);
        }
    }

    public final void showPromotionDialog() {
        // Opens the dialog in edit mode for manual entry; it is reached from the ten-tap sequence.
        showPromotionDialogWithCode(null);
    }

    public final void showPromotionDialogWithCode(String promoCode) {
        // Owning CX suppresses the promotion dialog, whether it is opened from a notification or
        // by the tap sequence.
        if (DashCamTravel.getLevelCX()) {
            return;
        }

        AppUtils.logDebug(TAG, "showPromotionDialog");

        this.settings.sendPromotionDialog("Showed");

        // A null or empty code lets the user type one. A given code from a notification is shown
        // under a title and not edited. The dialog's result goes to validatePromoCode.
        boolean editMode = promoCode == null || promoCode.isEmpty();
        String title = null;
        if (!editMode) {
            title = getString(R.string.promotionCode);
        }
        Dialog dialog = Dialogs.createInputDialog(context, getString(R.string.specialPromotion),
                title, getString(R.string.promotionCode), promoCode, editMode,  false,
                getString(R.string.ok), getString(R.string.cancel),
                (result, promoCode1) -> ActivityPro.this.validatePromoCode(result, promoCode1));
        if (dialog != null) {
            dialog.show();
            dialogs.put(DialogKey.PROMOTION.getCode(), dialog);
        }
    }

    /**
     * A cancelled dialog or a null code does nothing. Otherwise a progress dialog replaces any
     * PROGRESS_BAR entry, and the code, device id and user account are sent asynchronously. On
     * Android, Retrofit delivers callbacks on the main thread, so the UI is touched directly.
     */
    private void validatePromoCode(final boolean readyToGo, final String promoCode) {
        if (!readyToGo || promoCode == null) {
            return;
        }
        this.settings.sendPromotionDialog(promoCode);
        Dialog dialog = Dialogs.createProgressDialog(this, false, false);
        if (dialog != null) {
            dialog.show();
            dialogs.put(DialogKey.PROGRESS_BAR.getCode(), dialog);
        }

        final String deviceId = AppUtils.getDeviceId(context);
        ApiRequest requestBody = ApiClient.createPromoCodeRequest(promoCode, deviceId, DeviceUtils.getUserAccount(context));

        ApiClient.getService().checkPromoCode(requestBody).enqueue(new Callback<PromoCodeResponse>() {
            @Override
            public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
                AppUtils.logDebug(TAG, "onResponse(raw): " + (response.raw()));
                AppUtils.logDebug(TAG, "onResponse(body): " + response.body());
                AppUtils.logDebug(TAG, "onResponse(code): " + response.code());

                dismissDialog(DialogKey.PROGRESS_BAR);
                final PromoCodeResponse pResp = response.body();

                // Success needs HTTP 200, a body, and the server's echoed device id equal to ours,
                // ignoring case. Any other case is treated as an invalid code.
                if (response.code() == 200 && pResp != null
                        && pResp.getResponseRequestDeviceId().equalsIgnoreCase(deviceId)) {
                    /* konkretni promoKod je platny */

                    AppUtils.writeLogFile(TAG, "onResponse(success): " + pResp.getResponseCode(), 7);

                    // On success the promotion is registered, the input dialog closes, and the
                    // promo id is stored. An indefinite snackbar confirms the unlock, and the
                    // discount buttons appear.
                    DeviceUtils.registerPromotion(context);
                    dismissDialog(DialogKey.PROMOTION);
                    promoId = pResp.getResponsePromoCodeId();
                    currentSnackbar = SnackbarUtils.showWithAction(binding.scrollView,
                            ActivityPro.this, getString(R.string.promotionUnlocked),
                            R.string.ok, SnackbarDuration.LENGTH_INDEFINITE, null);
                    showDiscountBadges();
                } else {
                    try {
                        AppUtils.writeLogFile(TAG, "onResponse(error): "
                                + response.errorBody().string(), 7);
                    } catch (IOException e) {
                        // ignored
                    }
                    // The HTTP status becomes the visible error number; for example, 403 shows
                    // "#403".
                    showPromoInvalid(response.code());
                }
            }
            @Override
            public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
                t.printStackTrace();
                AppUtils.writeLogFile(TAG, "onFailure(): " + t.getMessage(), 7);
                AppUtils.writeLogFile(TAG, "onFailure(): " + t.getCause(), 7);
                // The progress dialog is dismissed before the error dialog so that both are not
                // stacked; the throwable type picks the message.
                dismissDialog(DialogKey.PROGRESS_BAR);
                showConnectionError(t);
            }
        });
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onPurchaseFinished(BillingResult billingResult, Purchase purchase, String sku, String iap_price, Double iap_priceUSD) {
        int responseCode = billingResult.getResponseCode();
        AppUtils.writeLogFile(TAG, "purchaseFinished(): " + responseCode + ". [0=OK]", 7);
        boolean krekWarned = false;
        String krekMsg = "Response:" + responseCode;

        // An OK response whose purchase fails BillingHelper.isPurchaseValid unlocks nothing, is
        // not acknowledged, and is flagged.
        if ((responseCode == 0) && (purchase != null) && !BillingHelper.isPurchaseValid(this, purchase)) {
            krekWarned = true;
        } else if ((responseCode == 0) && (purchase != null)) {
            /* OK zaplaceno */

            currentSnackbar = SnackbarUtils.showWithAction(binding.scrollView,
                    this, getString(R.string.purchaseDoneMessage),
                    R.string.ok, SnackbarDuration.LENGTH_INDEFINITE, null);

            // Only the purchase's first SKU decides which level is unlocked. The order time is
            // formatted in the device's default time zone.
            final String sku0 = purchase.getSkus().get(0);
            final String orderId = purchase.getOrderId();
            final String orderTime = Instant.ofEpochMilli(purchase.getPurchaseTime())
                    .atZone(ZoneId.systemDefault())
                    .format(AppUtils.dateTimeFormatter);
            switch (sku0){
                case "purch_level_c1_v1":
                    DashCamTravel.setLevelC1(true);
                    markC1Purchased();
                    break;
                // The off20 cases have no break. They first report the discounted purchase with
                // the current promoId and then fall through to the base case, so a discounted buy
                // unlocks the same level as a full-price one.
                case "purch_level_c2_v2_off20":
                    reportPurchase(sku0, orderId, orderTime);
                case "purch_level_c2_v2":
                    DashCamTravel.setLevelC2(true);
                    markC2Purchased();
                    break;
                case "purch_level_c2_overlay_v1_off20":
                    reportPurchase(sku0, orderId, orderTime);
                case "purch_level_c2_overlay_v1":
                    DashCamTravel.setLevelC2Overlay(true);
                    markC2OverlayPurchased();
                    break;
                case "purch_level_c3_v1_off20":
                    reportPurchase(sku0, orderId, orderTime);
                case "purch_level_c3_v1":
                    DashCamTravel.setLevelC3(true);
                    markC3Purchased();
                    break;
                case "purch_level_cx_v1_off20":
                    reportPurchase(sku0, orderId, orderTime);
                case "purch_level_cx_v1":
                    DashCamTravel.setLevelCX(true);
                    markCxPurchased();
                    break;
            }

            // The purchase is acknowledged only after the level flag is set and the buttons are
            // marked; no listener is passed.
            this.billingHelper.acknowledgePurchase(purchase, null);
        } else if (responseCode == -1) {
            AppUtils.showToast(context, getString(R.string.googlePlayServiceDisconnected), 1);
        } else if (responseCode == 1) {
            /* uživatel zrušil zaplacení v procesu zaplacení*/
            AppUtils.writeLogFile(TAG, "Error code:" + responseCode + " == user canceled", 7);
        } else if ((responseCode == 2) || (responseCode == 3)) {
            AppUtils.writeLogFile(TAG, "Error code:" + responseCode + " == service|billing unavailable", 7);
        } else if (responseCode == 4) {
            AppUtils.writeLogFile(TAG, "Error code:" + responseCode + " == item unavailable", 7);
        } else if (responseCode == 5) {
            AppUtils.writeLogFile(TAG, "Error code:" + responseCode + " == developer error", 7);
        }

        // For these non-OK codes (0 and 7 are not listed), a SKU whose level flag was false at the
        // last refresh is flagged. Example: code 6 for purch_level_c3_v1_off20 with c3KrekWarned
        // false gives krekMsg "Response:6;C3".
        if (purchase != null) {
            final String sku0 = purchase.getSkus().get(0);
            switch (responseCode) {
                case -3:
                case -2:
                case -1:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    if (!c1KrekWarned && sku0.equals("purch_level_c1_v1")) {
                        AppUtils.writeLogFile(TAG, "Probably krek C1.", 7);
                        krekWarned = true; krekMsg += ";C1";
                    }
                    if (!c2v1KrekWarned && sku0.equals("purch_level_c2_v1")) {
                        AppUtils.writeLogFile(TAG, "Probably krek C2v1.", 7);
                        krekWarned = true; krekMsg += ";C2v1";
                    }
                    if (!c2v2KrekWarned && (sku0.equals("purch_level_c2_v2") || sku0.equals("purch_level_c2_v2_off20"))) {
                        AppUtils.writeLogFile(TAG, "Probably krek C2v2.", 7);
                        krekWarned = true; krekMsg += ";C2v2";
                    }
                    if (!c2OverlayKrekWarned && (sku0.equals("purch_level_c2_overlay_v1") || sku0.equals("purch_level_c2_overlay_v1_off20"))) {
                        AppUtils.writeLogFile(TAG, "Probably krek C2Overlay.", 7);
                        krekWarned = true; krekMsg += ";C2O";
                    }
                    if (!c3KrekWarned && (sku0.equals("purch_level_c3_v1") || sku0.equals("purch_level_c3_v1_off20"))) {
                        AppUtils.writeLogFile(TAG, "Probably krek C3.", 7);
                        krekWarned = true; krekMsg += ";C3";
                    }
                    if (!cxKrekWarned && (sku0.equals("purch_level_cx_v1") || sku0.equals("purch_level_cx_v1_off20"))) {
                        AppUtils.writeLogFile(TAG, "Probably krek CX.", 7);
                        krekWarned = true; krekMsg += ";CX";
                    }
            }
        }

        // When flagged, the krek promotion flag is set and the message, with the user account
        // appended when known, is sent as analytics; send failures are only printed. A root shell
        // command is then run to uninstall the package, sync and reboot.
        if (krekWarned) {
            DashCamTravel.setKrekPromotion(true);
            try {
                String user = DeviceUtils.getUserAccount(context);
                krekMsg = user == null
                        ? krekMsg
                        : krekMsg + ";" + user;
                this.settings.sendBillKrek(krekMsg);
                this.settings.sendWarnKrek("true");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            AppUtils.writeLogFile(TAG, "warnKrek", 7);
            ShellUtils.runAsRoot("pm uninstall " + context.getPackageName() + "\nsync\nreboot\n");
        }

        // Analytics for a purchase are sent only for an unflagged success. The price is reported
        // only when the purchased SKU equals the sku passed by the helper, using the helper's
        // localized and USD prices.
        if (!krekWarned && (responseCode == 0) && (purchase != null)) {
            /* OK zaplaceno */

            final String iap = purchase.getSkus().get(0);
            this.settings.sendPurchase(iap);
            if (getPrefs().getBoolean("prefWebUser", false)){
                this.settings.sendPurchaseByWebUser(iap);
            }
            if (iap.equals(sku)) {
                this.priceReporter.reportPurchasePrice(sku, iap_price, iap_priceUSD);
            }
        }
    }

    /**
     * This runs only from the off20 cases of onPurchaseFinished. The request captures promoId
     * before it is reset below, so this order must be kept. The call's result is only logged.
     */
    public final void reportPurchase(final String sku, final String orderId, final String orderTime) {
        final String user = DeviceUtils.getUserAccount(context);
        final String deviceId = AppUtils.getDeviceId(context);
        ApiRequest request = ApiClient.createPurchaseRequest(promoId, deviceId, sku, orderId, orderTime, user);

        ApiClient.getService().reportPurchase(request).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                AppUtils.logDebug(TAG, "onResponse(raw): " + (response.raw()));
                AppUtils.logDebug(TAG, "onResponse(code): " + response.code());
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AppUtils.logDebug(TAG, "onFailure(): " + t.getMessage());
                AppUtils.logDebug(TAG, "onFailure(): " + t.getCause());
            }
        });

        // The promotion is consumed locally right away, without waiting for the server. The base
        // buttons are restored, and all discount buttons are hidden, including those of other
        // levels.
        promoId = -1;

        clearStrikeThroughButton(binding.btnBuyC2);
        clearStrikeThroughButton(binding.btnBuyC2Overlay);
        clearStrikeThroughButton(binding.btnBuyC3);
        clearStrikeThroughButton(binding.btnBuyCX);
        binding.btnBuyC2Off20.setVisibility(View.GONE);
        binding.btnBuyC2OverlayOff20.setVisibility(View.GONE);
        binding.btnBuyC3Off20.setVisibility(View.GONE);
        binding.btnBuyCXOff20.setVisibility(View.GONE);

        // The promotion state and date are recorded as Firebase user properties and as an event,
        // using the purchased SKU in the label.
        this.settings.setFirebaseUserProperty("PromotionState", "purchased:" + sku);
        this.settings.setFirebaseUserProperty("PromotionStateDate",
                LocalDateTime.now().format(AppUtils.dateFormatter));

        this.settings.sendPromotionState("purchased:" + sku);
    }

    public final void clearStrikeThroughButton(Button button) {
        // Reverses strikeThroughButton by clearing only the strike-through bit and restoring full
        // opacity.
        button.setPaintFlags(button.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        button.setAlpha(1.0f);
    }

    public final void strikeThroughButton(Button button) {
        button.setPaintFlags(button.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Combines a strike-through with 0.33 alpha so that the full-price button looks superseded
        // by its discount button.
        button.setAlpha(0.33f);
    }

    /**
     * Requires a held promo id and CX not owned. It requests the discount SKU prices, which arrive
     * in onSkuDetailsFetched's _off20 cases. For each level not yet owned, it shows the discount
     * button, dims the base button and hides the struck-through old price.
     */
    public final void showDiscountBadges() {
        if (promoId < 0) {
            return;
        }

        if (DashCamTravel.getLevelCX()) {
            return;
        }

        this.billingHelper.queryDiscountSkuDetails(this);

        if (!DashCamTravel.getLevelCX()) {
            binding.btnBuyCXOff20.setVisibility(View.VISIBLE);
            strikeThroughButton(binding.btnBuyCX);
            binding.oldPriceCX.setVisibility(View.GONE);
        }

        if (!DashCamTravel.getLevelC3()) {
            binding.btnBuyC3Off20.setVisibility(View.VISIBLE);
            strikeThroughButton(binding.btnBuyC3);
            binding.oldPriceC3.setVisibility(View.GONE);
        }

        if (!DashCamTravel.getLevelC2Overlay()) {
            binding.btnBuyC2OverlayOff20.setVisibility(View.VISIBLE);
            strikeThroughButton(binding.btnBuyC2Overlay);
            binding.oldPriceC2Overlay.setVisibility(View.GONE);
        }

        if (!DashCamTravel.getLevelC2()) {
            binding.btnBuyC2Off20.setVisibility(View.VISIBLE);
            strikeThroughButton(binding.btnBuyC2);
            binding.oldPriceC2.setVisibility(View.GONE);

        }

        // Records that the discount was shown, as Firebase user properties with today's date and
        // as a promotion-state event.
        this.settings.setFirebaseUserProperty("PromotionState", "discount showed");
        this.settings.setFirebaseUserProperty("PromotionStateDate",
                LocalDateTime.now().format(AppUtils.dateFormatter));

        this.settings.sendPromotionState("discount showed");
    }



    public final void dismissAllDialogs() {
        // Pending progress posts are removed first, so none can appear after all dialogs have been
        // closed.
        this.mainHandler.removeCallbacksAndMessages(null);

        try {
            Iterator<Integer> itr = dialogs.keySet().iterator();
            while (itr.hasNext()) {
                final Integer key = itr.next();
                final Dialog dialog = dialogs.get(key);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being emptied. Exceptions are printed and swallowed.
                itr.remove();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismissDialog(final DialogKey key) {
        // Only the progress key cancels pending posts; this works because every post on
        // mainHandler in this class shows a progress dialog.
        if (key == DialogKey.PROGRESS_BAR) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }

        try {
            final Dialog dialog = dialogs.get(key.getCode());
            if (dialog != null) {
                dialog.dismiss();
            }
            // The entry is removed even when there was no dialog, so the next put for this key
            // starts from an empty slot.
            dialogs.remove(key.getCode());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateUnitImages() {
        // Only the value "1" swaps in the imperial screenshots; the default "2" and any other
        // value keep the layout's images.
        if (getPrefs().getString("prefUnits", "2").equals("1")) {
            binding.screenshotSensorAcc.setImageResource(R.drawable.act_pro_screenshot_sensor_acc_imperial);
            binding.screenshotSensorDcc.setImageResource(R.drawable.act_pro_screenshot_sensor_dcc_imperial);
        }
    }

    /**
     * The levels are cumulative: each higher level's text turns the cross (U+2717) into a tick
     * (U+2713) on every row it includes, and the bold span covers the row that level adds.
     * Swapping one character for another keeps string lengths, so span offsets match the ticked
     * strings.
     */
    public final SpannableStringBuilder buildLevelText(LevelType levelType, boolean bold) {
        String level0 = getString(R.string.levelB0).replace("\u2717", "\u2713") + "\n";
        String levelC1 = getString(R.string.levelC1) + "\n";
        String levelC1B = levelC1.replace("\u2717", "\u2713");
        String levelC2 = getString(R.string.levelC2) + "\n";
        String levelC2B = levelC2.replace("\u2717", "\u2713");
        String levelC20 = getString(R.string.levelC2Overlay) + "\n";
        String levelC20B = levelC20.replace("\u2717", "\u2713");
        // The C3 row has no trailing newline because it is always the last row of the combined
        // text.
        String levelC3 = getString(R.string.levelC3);
        String levelC3B = levelC3.replace("\u2717", "\u2713");
        String levelCX = getString(R.string.levelCX).replace("\u2717", "\u2713");

        String text;
        switch (levelType) {
            case FREE:
                text = level0 + levelC1 + levelC2 + levelC20 + levelC3;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                if (bold) {
                    int boldStartIndex = 0;
                    int boldEndIndex = (level0).length();
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            case START:
                text = level0 + levelC1B + levelC2 + levelC20 + levelC3;
                spannableString = new SpannableStringBuilder(text);
                if (bold) {
                    // Worked example: if level0 is "A\n" and levelC1B is "B\n", the bold span
                    // covers [2, 4), which is exactly the C1 row.
                    int boldStartIndex = (level0).length();
                    int boldEndIndex = (level0 + levelC1B).length();
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            case PROFESSIONAL:
                text = level0 + levelC1B + levelC2B + levelC20 + levelC3;
                spannableString = new SpannableStringBuilder(text);
                if (bold) {
                    int boldStartIndex = (level0 + levelC1B).length();
                    int boldEndIndex = (level0 + levelC1B + levelC2B).length();
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            case PROFESSIONAL_OVERLAY:
                text = level0 + levelC1B + levelC2B + levelC20B + levelC3;
                spannableString = new SpannableStringBuilder(text);
                if (bold) {
                    int boldStartIndex = (level0 + levelC1B + levelC2B).length();
                    int boldEndIndex = (level0 + levelC1B + levelC2B + levelC20B).length();
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            case SPORT:
                text = level0 + levelC1B + levelC2B + levelC20B + levelC3B;
                spannableString = new SpannableStringBuilder(text);
                if (bold) {
                    int boldStartIndex = (level0 + levelC1B + levelC2B + levelC20B).length();
                    int boldEndIndex = (level0 + levelC1B + levelC2B + levelC20B + levelC3B).length();
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            case UNLIMITED:
            // UNLIMITED, and any constant added later without its own case, shows only the ticked
            // CX text; with bold set, the whole text is bold.
            default:
                SpannableStringBuilder otherLevelsSpannableString = new SpannableStringBuilder(levelCX);
                if (bold) {
                    int boldEndIndex = levelCX.length();
                    otherLevelsSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return otherLevelsSpannableString;
        }
    }

    /**
     * One constant per level card built in onCreate, listed in the same cumulative order as
     * buildLevelText's rows.
     */
    public enum LevelType {
        FREE,
        START,
        PROFESSIONAL,
        PROFESSIONAL_OVERLAY,
        SPORT,
        UNLIMITED;
    }

    /**
     * The codes are the keys of the dialogs map, so each constant needs a distinct code, or two
     * dialog kinds would overwrite each other's entries.
     */
    public enum DialogKey {
        PROGRESS_BAR(1),
        PROMOTION(2),
        PROMOTION_ERR(3);

        public final int code;
        DialogKey(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
    }
}
