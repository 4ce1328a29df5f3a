/*
 * getInstance returns e2a.a(), and b returns a new p1a on every call.
 */
package unnamed;

public final class SchedulerProvider implements uob {
    public static SchedulerProvider getInstance() {
        return e2a.a();
    }

    @Override
    public final Object b() {
        return new p1a();
    }
}
