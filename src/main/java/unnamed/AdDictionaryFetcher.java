/*
 * Fetches signals for an ad request from a primary source and, on a zzdzp failure, from a second
 * source, then runs the result through a transform. fetchSignals and fetchSignalsFromServer differ
 * only in what they ask each source for and in which transform they use; both delegate to
 * fetchWithFallbacks. Every asynchronous step runs on the one shared executor. fetchDictionary
 * sends a JSON object through a named engine call.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.internal.ads.zzdzp;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public final class AdDictionaryFetcher {
    public final BackgroundExecutor executor;
    public final LocalSignalSource signalProvider;
    public final LazyProvider adIdProvider;
    public final EngineFactory requestBuilder;
    public final Context context;
    public final EngineConfig scheduler;

    public AdDictionaryFetcher(BackgroundExecutor executor, LocalSignalSource signalProvider, LazyProvider adIdProvider, EngineFactory requestBuilder, Context context, EngineConfig scheduler) {

        this.executor = executor;
        this.signalProvider = signalProvider;
        this.adIdProvider = adIdProvider;
        this.requestBuilder = requestBuilder;
        this.context = context;
        this.scheduler = scheduler;
    }

    public final ListenableFuture fetchSignals(AdRequestParcel request) {
        SignalResponseTransform transform = new SignalResponseTransform(request);
        LocalSignalSource signalSource = this.signalProvider;
        // Binder.getCallingUid() is evaluated when the fallback lambda runs, not when fetchSignals
        // is entered.
        return fetchWithFallbacks(request, req -> signalSource.loadSignals(req), req -> ((RemoteSignalService) adIdProvider.get()).loadSignals(req, Binder.getCallingUid()), transform);
    }

    public final ListenableFuture fetchSignalsFromServer(AdRequestParcel request) {
        DirectResponseTransform transform = DirectResponseTransform.INSTANCE;
        return fetchWithFallbacks(request, req -> signalProvider.loadSignalsByKey(req.signalKey), req -> ((RemoteSignalService) adIdProvider.get()).loadSignalsByKey(req.signalKey), transform);
    }

    public final ListenableFuture fetchWithFallbacks(AdRequestParcel request, SignalFetch primaryFetch, SignalFetch fallbackFetch, AsyncTransform transform) {
        ListenableFuture future;
        String key = request.requestKey;
        AdsRuntime.util();
        // A skipped key never reaches the primary source: its failed zzdzp future falls through to
        // the outer handler below, which goes straight to the fallback.
        if (RequestChecks.shouldSkip(key)) {
            future = FutureChains.failedFuture(new zzdzp(1));
        } else {
            ListenableFuture primaryFuture = primaryFetch.fetch(request);
            BackgroundExecutor primaryExecutor = this.executor;
            // ExecutionException failures from the primary source go to ExecutionFailureFallback
            // before the transform runs.
            future = FutureChains.catchingAsync(primaryFuture, ExecutionException.class, ExecutionFailureFallback.INSTANCE, primaryExecutor);
        }
        BackgroundExecutor executor2 = this.executor;
        // On a zzdzp failure the request is repeated through the fallback source
        return FutureChains.catchingAsync(FutureChains.transformAsync(ChainableFuture.from(future), transform, executor2), zzdzp.class, failure -> retryWithFallback(fallbackFetch, request, transform, (zzdzp) failure), this.executor);
    }

    /**
     * The fallback result passes through the same transform, but no handler wraps this chain, so a
     * failure here reaches the caller.
     */
    public final ListenableFuture retryWithFallback(SignalFetch fallbackFetch, AdRequestParcel request, AsyncTransform transform, zzdzp failure) {
        BackgroundExecutor retryExecutor = this.executor;
        return FutureChains.transformAsync(fallbackFetch.fetch(request), transform, retryExecutor);
    }

    public final ListenableFuture fetchDictionary(JSONObject jsonObject) {
        // A new engine call is built on each invocation from context, scheduler and
        // requestBuilder; it encodes with REQUEST_ENCODER and builds an AdDictionaryResponse from
        // the reply.
        EngineCall engineCall = AdsRuntime.engines().forContext(this.context, this.scheduler, this.requestBuilder).createCall("AFMA_getAdDictionary", EngineCodecs.REQUEST_ENCODER, AdDictionaryResponse::new);
        ListenableFuture inputFuture = FutureChains.immediateFuture(jsonObject);
        BackgroundExecutor dictionaryExecutor = this.executor;
        return FutureChains.transformAsync(ChainableFuture.from(inputFuture), engineCall, dictionaryExecutor);
    }
}
