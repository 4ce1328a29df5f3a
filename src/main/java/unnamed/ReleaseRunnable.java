/*
 * When run, releases the owner's handler, skipping the call if Controller.getHandler returns null.
 */
package unnamed;

public final class ReleaseRunnable implements Runnable {
    public final Controller owner;

    public ReleaseRunnable(Controller owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (Controller.getHandler(owner) != null) {
            Controller.getHandler(owner).release();
        }
    }
}
