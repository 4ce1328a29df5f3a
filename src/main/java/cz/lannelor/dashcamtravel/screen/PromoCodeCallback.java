package cz.lannelor.dashcamtravel.screen;

import cz.lannelor.dashcamtravel.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import unnamed.SnackbarDuration;
import unnamed.AppUtils;
import unnamed.SnackbarUtils;
import unnamed.DeviceUtils;
import unnamed.PromoCodeResponse;

/**
 * Callback of the promo code request that unlocks the promotion in ActivityPro
 * when the response belongs to the requesting device.
 */
public final class PromoCodeCallback implements Callback<PromoCodeResponse> {
    public final String deviceId;
    public final ActivityPro activity;

    /**
     * deviceId is the id the response must echo back before the promotion is unlocked.
     */
    public PromoCodeCallback(ActivityPro activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    /**
     * Logs the failure, hides the progress bar and lets the activity report the error.
     */
    @Override
    public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
        t.printStackTrace();

        AppUtils.writeLogFile(ActivityPro.TAG, "onFailure(): " + t.getMessage(), 7);
        AppUtils.writeLogFile(ActivityPro.TAG, "onFailure(): " + t.getCause(), 7);

        // The progress bar is hidden before the failure is reported.
        activity.dismissDialog(ActivityPro.DialogKey.PROGRESS_BAR);
        activity.showConnectionError(t);
    }

    /**
     * Unlocks the promotion when the response code is 200 and the response device id matches
     * the requesting one; otherwise logs the error body and lets the activity report the code.
     */
    @Override
    public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
        try {
            okhttp3.Response raw = response.raw();
            Throwable cause = null;
            try {
                AppUtils.logDebug(ActivityPro.TAG, "onResponse(raw): " + raw);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(raw, cause);
            }
        } catch (Exception e) {
            // Errors while logging the raw response are ignored.
        }

        AppUtils.logDebug(ActivityPro.TAG, "onResponse(body): " + response.body());
        AppUtils.logDebug(ActivityPro.TAG, "onResponse(code): " + response.code());

        // The progress bar is hidden before branching, so it is hidden on both the success and
        // error paths.
        activity.dismissDialog(ActivityPro.DialogKey.PROGRESS_BAR);
        final PromoCodeResponse body = (PromoCodeResponse) response.body();
        final ActivityPro activity = this.activity;
        int code = response.code();

        // Success needs all three conditions. Any other 2xx code, a null body, or a device id
        // failing the nz3.r check against the requesting id goes to the error branch.
        if (code == 200 && body != null && StringsKt.equals(body.getResponseRequestDeviceId(), this.deviceId, true)) {
            AppUtils.writeLogFile(ActivityPro.TAG, "onResponse(success): " + body.getResponseCode(), 7);

            DeviceUtils.registerPromotion(activity.context);

            activity.dismissDialog(ActivityPro.DialogKey.PROMOTION);

            ActivityPro.promoId = body.getResponsePromoCodeId();

            SnackbarUtils.showWithAction(activity.binding.scrollView, activity, activity.getString(R.string.promotionUnlocked),
                 R.string.ok, SnackbarDuration.LENGTH_SECOND_10, null);

            activity.showDiscountBadges();
        } else {
            // For a 200 response that failed the body or device check, Retrofit's errorBody() is
            // null. The NullPointerException from string() is swallowed here, and only the code is
            // reported.
            try {
                okhttp3.ResponseBody errorBody = response.errorBody();
                Throwable cause = null;
                try {
                    AppUtils.writeLogFile(ActivityPro.TAG, "onResponse(error): " + errorBody.string(), 7);
                } catch (Throwable t) {
                    cause = t;
                    throw t;
                } finally {
                    CloseableKt.closeFinally(errorBody, cause);
                }
            } catch (Exception e) {
                // A missing or unreadable error body is ignored.
            }

            // This can report 200 when the device id did not match.
            activity.showPromoInvalid(response.code());
        }
    }
}
