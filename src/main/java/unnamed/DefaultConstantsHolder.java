/*
 * Shared ConstantsHolder instance; the private constructor makes INSTANCE the only one.
 */
package unnamed;

/** The default {@link ConstantsHolder}. */
public final class DefaultConstantsHolder implements ConstantsHolder {
    public static final DefaultConstantsHolder INSTANCE = new DefaultConstantsHolder();

    private DefaultConstantsHolder() {
    }
}
