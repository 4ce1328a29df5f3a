/*
 * Runs LaunchTask on the default background executor, passing it the returned future. When the
 * environment check fails, it returns the future already failed with IllegalStateException.
 */
package unnamed;

import android.content.Context;

public final class TaskLauncher {

    public final ResultFuture requestAsync(final Context context, int windowLayoutType) {
        final SettableResultFuture sign = new SettableResultFuture();

        ClientRegistry.getInstance();
        if (EnvironmentChecks.isAvailable(context)) {
            BackgroundExecutors.DEFAULT.execute(new LaunchTask(this, context, sign));
        } else {
            sign.setException(new IllegalStateException("Environment not available"));
        }
        return sign;
    }
}
