/*
 * Wraps one broadcast receiver whose registration is tracked by the watching flag. startWatch
 * registers it once and stopWatch unregisters it once. In between, each matching broadcast calls
 * the current listener. The listener can be set or changed at any time; with none set, presses are
 * ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses the Home key, from the system's "close system
 * dialogs" broadcast with the reason "homekey".
 */
public class HomeWatcher {

    public interface Listener {
        void onHomePressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private Listener listener;
    private boolean watching = false;

    /**
     * The action is checked again, and only the reason "homekey" reaches the listener; other
     * reasons are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) && listener != null) {
                listener.onHomePressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            // A system broadcast, so no export flag is needed.
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        // The flag keeps repeated calls from unregistering twice. A failing unregister is printed,
        // and watching is still cleared so startWatch can register again.
        if (watching) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            watching = false;
        }
    }
}
