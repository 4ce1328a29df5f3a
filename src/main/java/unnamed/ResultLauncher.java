package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Starts an activity for its result and hands the {@link ActivityResult} to the callback given
 * with that launch. Registered while the screen is created.
 */
public final class ResultLauncher {

    public interface Callback {
        void onResult(Object result);
    }

    private final ActivityResultLauncher<Intent> launcher;
    private Callback pending;

    private ResultLauncher(ActivityResultCaller caller) {
        launcher = caller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::deliver);
    }

    public static ResultLauncher register(ActivityResultCaller caller) {
        return new ResultLauncher(caller);
    }

    public void launch(Intent intent, Callback callback) {
        pending = callback;
        launcher.launch(intent);
    }

    private void deliver(ActivityResult result) {
        Callback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
