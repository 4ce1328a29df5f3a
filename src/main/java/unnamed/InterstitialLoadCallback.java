/*
 * Completes an interstitial load. Each outcome clears the loader's pending request, tells the
 * listener, and then hands the finished request either to the tracker or to the loader's response
 * sender. All of this runs while holding the loader's monitor, so it is serialized with other code
 * synchronized on the same loader. When the error-reporting config key is on, report and log tasks
 * are queued on the loader's executor rather than run inline.
 */
package unnamed;

public final class InterstitialLoadCallback implements AdLoadCallback {

    public final InterstitialAdLoader loader;

    public final InterstitialListener listener;

    public final AdTracker tracker;

    public final AdRequest request;

    public final SdkComponents sdkComponents;

    public InterstitialLoadCallback(
            InterstitialAdLoader loader,
            InterstitialListener listener,
            AdTracker tracker,
            AdRequest adRequest,
            SdkComponents sdkComponents) {
        this.loader = loader;
        this.listener = listener;
        this.tracker = tracker;
        this.request = adRequest;
        this.sdkComponents = sdkComponents;
    }

    @Override
    public void onSuccess(Object data) {
        // The result is cast to AdResponse, so any other type reaching this method throws
        // ClassCastException.
        AdResponse response = (AdResponse) data;
        synchronized (loader) {
            InterstitialAdLoader.setPendingRequest(loader, null);
            if (ConfigService.getInstance().get(ConfigKeys.errorReportingKey)) {
                AdInfoBuilder infoBuilder = response.getInfoBuilder();
                // Session and request IDs are set before the listener call, so the response it
                // receives already carries them.
                infoBuilder.setSessionId(InterstitialAdLoader.getSessionId(loader));
                infoBuilder.setRequestId(InterstitialAdLoader.getRequestId(loader));
            }
            listener.onLoadSucceeded(response);
            if (ConfigService.getInstance().get(ConfigKeys.errorReportingKey)) {
                InterstitialAdLoader.getExecutor(loader).execute(new SuccessReportTask(this));
                InterstitialAdLoader.getExecutor(loader)
                        .execute(new SuccessLogTask(this));
            }
            // The tracker path is taken only when the flag is enabled and a tracker was supplied;
            // otherwise the request is built and sent directly.
            if (FlagHolder.ENABLED.get() && tracker != null) {
                tracker.setSourceUrl(response.getMetadata().value);
                tracker.setMediaInfo(response.getAdData().getValue());
                request.setLoading(true);
                tracker.setRequest(request);
                tracker.finish();
            } else {
                ResponseSender sender = InterstitialAdLoader.getResponseSender(loader);
                request.setSourceUrl(response.getMetadata().value);
                request.setMediaInfo(response.getAdData().getValue());
                request.setLoading(true);
                sender.send(request.build());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        // The error info is created before the lock is taken, so only reporting and notification
        // run under it.
        ErrorInfo errorInfo = sdkComponents.getErrorFactory().create(throwable);
        synchronized (loader) {
            InterstitialAdLoader.setPendingRequest(loader, null);
            sdkComponents.getEventReporter().reportError(errorInfo);
            if (ConfigService.getInstance().get(ConfigKeys.errorReportingKey)) {
                InterstitialAdLoader.getExecutor(loader)
                        .execute(new ErrorReportTask(this, errorInfo));
                InterstitialAdLoader.getExecutor(loader)
                        .execute(new ErrorLogTask(this, errorInfo));
            }
            ErrorLogger.log(errorInfo.details, throwable, "InterstitialAdLoader.onFailure");
            listener.onLoadFailed();
            if (FlagHolder.ENABLED.get() && tracker != null) {
                tracker.setErrorInfo(errorInfo);
                request.setException(throwable);
                // Loading is set to false here, the opposite of the success path.
                request.setLoading(false);
                tracker.setRequest(request);
                tracker.finish();
            } else {
                ResponseSender sender = InterstitialAdLoader.getResponseSender(loader);
                request.setErrorInfo(errorInfo);
                request.setException(throwable);
                request.setLoading(false);
                sender.send(request.build());
            }
        }
    }
}
