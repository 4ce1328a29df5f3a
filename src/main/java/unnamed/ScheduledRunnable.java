/*
 * Adapts a task to Runnable: run passes the stored dispatcher and task to Dispatcher.runTask.
 */
package unnamed;

public final class ScheduledRunnable implements Runnable {

    public final Task task;
    public final Dispatcher dispatcher;

    public ScheduledRunnable(Dispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        Dispatcher.runTask(this.dispatcher, this.task);
    }
}
