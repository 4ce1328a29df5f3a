/*
 * Static checks that throw on a null reference or a false condition, and otherwise return the
 * reference or do nothing.
 */
package unnamed;

public final class Preconditions {
    public static Object checkNonNull(Object reference) {
        // Calling getClass() on null throws NullPointerException, so this works as a null check
        // without a message.
        reference.getClass();
        return reference;
    }

    public static Object checkNonNullWithMessage(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
        return obj;
    }

    public static void checkState(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalStateException(String.format(format, args));
        }
    }

    private Preconditions() {
    }
}
