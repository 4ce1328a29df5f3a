package cz.lannelor.dashcamtravel.screen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.ib0;
import unnamed.te3;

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

        AppUtils.log(ActivityPro.getLogTag(), "onFailure(): " + t.getMessage());
        AppUtils.log(ActivityPro.getLogTag(), "onFailure(): " + t.getCause());
    }

    /**
     * Logs the raw response and the response code.
     */
    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        // Anything thrown while logging is kept as cause and rethrown, so the finally step runs
        // first. The outer catch then drops Exceptions only; an Error still propagates.
        try {
            te3 raw = response.raw();
            Throwable cause = null;
            try {
                AppUtils.log(ActivityPro.getLogTag(), "onResponse(raw): " + raw);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                ib0.a(raw, cause);
            }
        } catch (Exception e) {
            // Errors while logging the raw response are ignored.
        }

        // This is outside the try, so the response code is logged even when logging the raw
        // response fails.
        AppUtils.log(ActivityPro.getLogTag(), "onResponse(code): " + response.code());
    }
}
