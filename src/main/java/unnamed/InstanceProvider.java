/*
 * getInstance returns e28.a(), and b returns a new d28 on every call.
 */
package unnamed;

public final class InstanceProvider implements uob {
    public static InstanceProvider getInstance() {
        return e28.a();
    }

    @Override
    public final Object b() {
        return new d28();
    }
}
