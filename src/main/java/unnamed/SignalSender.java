/*
 * Event callback that hands its stored zzdif signal to each AdEventListener it is applied to; an
 * argument of any other type throws ClassCastException.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdif;

public final class SignalSender implements EventCallback {
    public final zzdif adSignal;

    public SignalSender(zzdif adSignal) {
        this.adSignal = adSignal;
    }

    @Override // unnamed.EventCallback
    public final void accept(Object obj) {
        ((AdEventListener) obj).dispatch(this.adSignal);
    }
}
