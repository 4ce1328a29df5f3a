/*
 * Defers posting an event: when run, it hands the captured event to the shared MessageBus.
 */
package unnamed;

public final class BusPostTask implements Runnable {
    public final BusEvent bus;

    public BusPostTask(BusEvent event) {
        this.bus = event;
    }

    @Override
    public final void run() {
        MessageBus.get().post(this.bus);
    }
}
