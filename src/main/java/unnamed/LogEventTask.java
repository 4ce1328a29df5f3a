/*
 * Holds one payload and event code for an EventLogger and sends them through the logger's client.
 * The caller sets the code with setEventCode and then calls flushAsync, which runs flushSync on
 * the logger's executor. Both methods lock the task, so two sends of the same task never
 * interleave.
 */
package unnamed;

import android.os.RemoteException;

public final class LogEventTask {
    public final EventLogger logger;
    public final byte[] payload;
    public int eventCode;

    public LogEventTask(EventLogger logger, byte[] payload, LogEvent event) {
        this.logger = logger;
        this.payload = payload;
    }

    /**
     * Returns this object, so the event code can be set in the same expression that creates the
     * task.
     */
    public final LogEventTask setEventCode(int eventCode) {
        this.eventCode = eventCode;
        return this;
    }

    public final synchronized void flushAsync() {
        LogEventTask flusher = this;
        EventLogger.getExecutor(logger).execute(() -> flusher.flushSync());
    }

    public final synchronized void flushSync() {
        try {
            // the client calls may throw RemoteException without declaring it
            if (false) {
                throw (RemoteException) null;
            }
            // Nothing is sent while the logger is disabled. When enabled, the client is filled
            // with payload, priority 0, the event code and no extras, then send is called. A
            // RemoteException is reported instead of being thrown.
            if (this.logger.enabled) {
                this.logger.client.setPayload(this.payload);
                this.logger.client.setPriority(0);
                this.logger.client.setEventCode(this.eventCode);
                this.logger.client.setExtras(null);
                this.logger.client.send();
            }
        } catch (RemoteException e) {
            ErrorReporter.logError("Clearcut log failed", e);
        }
    }
}
