package unnamed;

import java.util.concurrent.Executor;

/**
 * Hands results to the listener's delivery task on an executor.
 */
public final class CallbackDispatcher implements Dispatchable {

    public final Object lock;
    public Listener listener;
    public final Executor executor;

    public CallbackDispatcher(Executor executor, Listener listener) {
        this.executor = executor;
        this.lock = new Object();
        this.listener = listener;
    }

    public static Listener getListener(CallbackDispatcher dispatcher) {
        return dispatcher.listener;
    }

    public static Object getLock(CallbackDispatcher dispatcher) {
        return dispatcher.lock;
    }

    /**
     * Runs a {@link DispatchTask} for the result on the executor unless the listener has been cleared.
     */
    @Override
    public final void dispatch(Result result) {
        // The lock covers only this null check. The listener can still be cleared after the check
        // and before the task runs.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }

        // The task is submitted outside the lock, so the executor never runs while the lock is
        // held.
        this.executor.execute((Runnable)(new DispatchTask(this, result)));
    }
}
