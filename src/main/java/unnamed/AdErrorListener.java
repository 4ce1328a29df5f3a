/*
 * Turns ad load callbacks into the outcome of a ResultFuture: readiness completes it with null,
 * and errors complete it exceptionally with a zzefz wrapping an AdErrorInfo. Of onErrorCode,
 * onErrorMessage and onSuccess, only the first call dispatches, because the reported flag is set
 * on the way through. All the callbacks are synchronized, so that check and set cannot interleave
 * across threads. When a code comes without a message, ErrorReporter supplies one for the
 * request's source.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzefz;

public final class AdErrorListener implements AdLoadListener {
    public final RequestInfo requestInfo;
    public final ErrorReporter errorReporter;
    public boolean reported;
    public final ResultFuture eventSink;

    public AdErrorListener(ErrorReporter reporter, RequestInfo info, ResultFuture future) {
        this.errorReporter = reporter;
        this.requestInfo = info;
        this.eventSink = future;
        this.reported = false;
    }

    public final synchronized void dispatch(AdErrorInfo error) {
        FlagDefinition flag = AdFlags.errorCodeFlag;
        int i;
        // The flag decides whether code 3 or code 1 is passed to zzefz together with the error.
        if (((Boolean) FlagRegistry.getInstance().read(flag)).booleanValue()) {
            i = 3;
        } else {
            i = 1;
        }
        this.eventSink.setException(new zzefz(i, error));
    }

    /**
     * This path neither checks nor sets reported, so an earlier error does not block it.
     */
    @Override
    public final synchronized void onAdReady() {
        this.eventSink.set(null);
    }

    @Override
    public final synchronized void onErrorCode(int i) {
        if (this.reported) {
            return;
        }
        this.reported = true;
        AdErrorInfo error = new AdErrorInfo(i, ErrorReporter.messageFor(this.requestInfo.source, i), "undefined", null, null);
        dispatch(error);
    }

    @Override
    public final synchronized void onErrorMessage(int i, String str) {
        if (this.reported) {
            return;
        }
        this.reported = true;
        if (str == null) {
            str = ErrorReporter.messageFor(this.requestInfo.source, i);
        }
        AdErrorInfo error = new AdErrorInfo(i, str, "undefined", null, null);
        dispatch(error);
    }

    @Override
    public final synchronized void onSuccess(AdErrorInfo error) {
        if (this.reported) {
            return;
        }
        this.reported = true;
        dispatch(error);
    }
}
