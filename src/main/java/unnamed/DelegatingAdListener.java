package unnamed;

public class DelegatingAdListener extends AdEventListener {
    public final Object lock = new Object();
    public AdEventListener delegate;

    @Override
    public final void onAdClosed() {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onAdClosed();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(AdLoadError adError) {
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

    public final void setDelegate(AdEventListener adListener) {
        synchronized (lock) {
            this.delegate = adListener;
        }
    }
}
