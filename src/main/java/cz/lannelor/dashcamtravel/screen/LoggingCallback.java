package cz.lannelor.dashcamtravel.screen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.io.CloseableKt;

import unnamed.AppUtils;

/**
 * Callback that only logs the outcome of a request.
 */
public final class LoggingCallback implements Callback<Object> {
    /**
     * Logs the failure message and cause.
     */
    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        t.printStackTrace();

        AppUtils.logDebug(ActivityPro.TAG, "onFailure(): " + t.getMessage());
        AppUtils.logDebug(ActivityPro.TAG, "onFailure(): " + t.getCause());
    }

    /**
     * Logs the raw response and the response code.
     */
    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        // Anything thrown while logging is kept as cause and rethrown, so the finally step runs
        // first. The outer catch then drops Exceptions only; an Error still propagates.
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

        // This is outside the try, so the response code is logged even when logging the raw
        // response fails.
        AppUtils.logDebug(ActivityPro.TAG, "onResponse(code): " + response.code());
    }
}
