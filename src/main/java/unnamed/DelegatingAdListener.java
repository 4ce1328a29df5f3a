/*
 * Forwards each ad callback to a replaceable delegate listener. Every forward and every
 * setDelegate call synchronizes on the same lock, so the delegate cannot change in the middle of a
 * callback. Callbacks that arrive while the delegate is null are dropped.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class DelegatingAdListener extends AdListener {
    public final Object lock = new Object();
    /**
     * Null until setDelegate is called, and setting it to null again stops all forwarding.
     */
    public AdListener delegate;

    @Override
    public final void onAdClosed() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdClosed();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdFailedToLoad(adError);
            }
        }
    }

    @Override
    public final void onAdImpression() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdImpression();
            }
        }
    }

    @Override
    public void onAdLoaded() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdLoaded();
            }
        }
    }

    @Override
    public final void onAdOpened() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdOpened();
            }
        }
    }

    @Override
    public final void onAdClicked() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdClicked();
            }
        }
    }

    public final void setDelegate(AdListener adListener) {
        synchronized (lock) {
            // Waits for any callback that is forwarding under the lock to return before swapping.
            this.delegate = adListener;
        }
    }
}
