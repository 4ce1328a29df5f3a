/*
 * Lazily creates one asynchronous Handler on the main looper and returns that same Handler to
 * every caller.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    public static volatile Handler mainHandler;

    private MainHandler() {
    }

    public static Handler getHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        // The second null check stops two threads that both saw null from each creating a handler.
        synchronized (MainHandler.class) {
            if (mainHandler == null) {
                mainHandler = androidx.core.os.HandlerCompat.createAsync(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }
}
