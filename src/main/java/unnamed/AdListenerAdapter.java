/*
 * Forwards ad view events to the listeners held in AdListeners: a click goes to the ad listener,
 * and a shown event notifies the impression listener and then the show listener; view readiness is
 * ignored.
 */
package unnamed;

import android.view.View;

public final class AdListenerAdapter implements AdViewEvents {
    public final AdListeners adListener;

    public AdListenerAdapter(AdViewController controller, AdListeners listeners) {
        this.adListener = listeners;
    }

    @Override
    public final void onViewReady(View view) {
    }

    @Override
    public final void onAdClick() {
        this.adListener.getAdListener().onAdClicked();
    }

    @Override
    public final void onAdShown() {
        this.adListener.getImpressionListener().notifyEvent();
        this.adListener.getShowListener().notifyEvent();
    }
}
