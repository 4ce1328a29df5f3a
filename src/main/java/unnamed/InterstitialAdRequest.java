/*
 * Supplies the three steps of an interstitial ad load from one fixed set of inputs. One step
 * reports the interstitial format and yields a fresh InterstitialAd. The other two create the ad,
 * either through a given load context or through the manager's loader.
 */
package unnamed;

import android.content.Context;

public final class InterstitialAdRequest extends AdLoadTask {
    public final AdManager2 adManager;
    public final Context context;
    public final AdSize adSize;
    public final String adUnitId;
    public final AdRequestParams adRequestParams;

    public InterstitialAdRequest(AdManager2 adManager, Context context, AdSize adSize, String adUnitId, AdRequestParams adRequestParams) {
        this.adManager = adManager;
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.adRequestParams = adRequestParams;
    }

    @Override
    public final Object prepareInterstitial() {
        AdManager2.reportFormat(context, "interstitial");
        return new InterstitialAd();
    }

    @Override
    public final Object loadAdWithContext(LoadContext loadContext) {
        // The context is wrapped by ContextHelper before it is handed over; the numeric argument
        // is passed as is.
        return loadContext.createInterstitial(ContextHelper.wrap(context), adSize, adUnitId, adRequestParams, 234310000);
    }

    @Override
    public final Object loadAdFromManager() {
        return AdManager2.getLoader(adManager).create(context, adSize, adUnitId, adRequestParams, 2);
    }
}
