/*
 * Receives Firebase Cloud Messaging traffic for the app. The constructor takes the app object from
 * the AppComponent entry point and keeps its analytics tracker, so the application instance must
 * already exist when the service is created. handleIntent scans the extras of each incoming
 * intent. On an intent=fcm pair it records the promo-code offer as user properties and an
 * analytics event. onMessageReceived turns data messages that carry a complete promo payload into
 * a promo notification for non-premium users only, and Companion.hasPromoData decides what counts
 * as complete.
 */
package cz.lannelor.dashcamtravel.service;

import android.content.Intent;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.lannelor.dashcamtravel.DashCamTravel;

import java.time.LocalDateTime;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.AppComponent;
import unnamed.AppUtils;
import unnamed.ComponentLocator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.NotificationHelper;
import kotlin.text.StringsKt;

/**
 * Firebase Cloud Messaging service
 */
public final class FCM extends FirebaseMessagingService {
    public static final Companion Companion = new Companion(null);
    public final String tag = FCM.class.getSimpleName();

    public final AppComponent component;
    public final DashCamTravel app;
    public final AnalyticsTracker analyticsTracker;

    public FCM() {
        // Looks up the dependency entry point on the application singleton. The next line throws
        // if the lookup returned null, so the service cannot be built without it.
        final Object entryPoint = ComponentLocator.get(DashCamTravel.Companion.getInstance(), AppComponent.class);
        Intrinsics.checkNotNullExpressionValue(entryPoint, "get(...)");
        this.component = (AppComponent) entryPoint;
        this.app = this.component.getApp();
        this.analyticsTracker = this.app.getAnalyticsTracker();
    }

    /**
     * Records that a promo code was offered when the intent extras contain intent=fcm
     */
    @Override
    public void handleIntent(final Intent intent) {
        // The extras are scanned only after super has handled the intent, so Firebase's own
        // processing runs whether or not a promo key is present.
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.handleIntent(intent);
        BaseBundle data = intent.getExtras();
        if (data != null) {
            for (String key : data.keySet()) {
                try {
                    AppUtils.logDebug(tag, "Extra data(" + key + ")=>" + data.get(key));
                    // String.valueOf turns any extra into text, a null extra included, so the
                    // case-insensitive comparison below always gets a string.
                    final String value = String.valueOf(data.get(key));
                    final boolean keyIsIntent = StringsKt.equals(key, "intent", true);
                    final boolean valueIsFcm = StringsKt.equals(value, "fcm", true);
                    if (keyIsIntent && valueIsFcm) {
                        this.analyticsTracker.setFirebaseUserProperty("PromotionPromoCodeState", "promoCode offered");
                        this.analyticsTracker.setFirebaseUserProperty("PromotionPromoCodeStateDate", LocalDateTime.now().format(AppUtils.dateFormatter));
                        this.analyticsTracker.sendPromotionState("promoCode offered");
                        // Returning ends the scan, so the offer is recorded at most once per
                        // intent even if more keys follow.
                        return;
                    }
                }
                catch (Exception ex) {
                    // A failure on one extra is printed and reported, and the loop then goes on to
                    // the next key.
                    ex.printStackTrace();
                    AppUtils.reportError("1", ex);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        Intrinsics.checkNotNullParameter(message, "message");
        super.onMessageReceived(message);
        final Map<String, String> data = message.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        // Example: if title, message, promoCode and intent are all non-empty and isPremium() is
        // false, the notification is shown. A premium user, or any blank or missing field, gets
        // nothing.
        if (Companion.hasPromoData(data) && !this.app.isPremium()) {
            final NotificationHelper notifiHelper = new NotificationHelper();
            final Map<String, String> promoData = message.getData();
            Intrinsics.checkNotNullExpressionValue(promoData, "getData(...)");
            notifiHelper.showPromoNotification(promoData);
        }
    }

    @Override
    public void onNewToken(final String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        super.onNewToken(token);
    }

    // Companion
    public static final class Companion {
        private Companion() {
        }

        public final boolean hasPromoData(final Map<String, String> params) {
            Intrinsics.checkNotNullParameter(params, "params");
            final String promoTitle = params.get("title");
            final String promoMsg = params.get("message");
            final String promoCode = params.get("promoCode");
            final String promoIntent = params.get("intent");
            // True only when all four keys are present and non-empty. An empty string counts as
            // missing, the same as an absent key.
            return (promoTitle != null && promoTitle.length() > 0) && (promoMsg != null && promoMsg.length() > 0) && (promoCode != null && promoCode.length() > 0) && (promoIntent != null && promoIntent.length() > 0);
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
