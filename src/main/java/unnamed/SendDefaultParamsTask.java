/*
 * When run, sends a bundle of default event parameters together with its callback to the owner's
 * service proxy. If no proxy is available, or the remote call throws RemoteException, the failure
 * goes to the owner's error logger and the task ends without retrying.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public final class SendDefaultParamsTask implements Runnable {
    public final ParamsCallback setDefaultParamsCallback;
    public final Bundle params;
    public final MeasurementManager owner;

    public SendDefaultParamsTask(MeasurementManager owner, ParamsCallback setDefaultParamsCallback, Bundle params) {
        this.setDefaultParamsCallback = setDefaultParamsCallback;
        this.params = params;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ServiceProxy serviceProxy = MeasurementManager.getService(this.owner);
        if (serviceProxy == null) {
            this.owner.getLogger().getErrorLogger().log("Failed to send default event parameters to service");
            return;
        }
        try {
            Validator.requireNonNull(this.setDefaultParamsCallback);
            serviceProxy.sendDefaultParams(this.params, this.setDefaultParamsCallback);
        } catch (RemoteException remoteException) {
            this.owner.getLogger().getErrorLogger().logWithException("Failed to send default event parameters to service", remoteException);
        }
    }
}
