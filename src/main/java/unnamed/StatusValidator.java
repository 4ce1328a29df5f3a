/*
 * Singleton check that accepts only status codes 0, 1 and 2, so 3 or -1 fail.
 */
package unnamed;

public final class StatusValidator implements IntValidator {
    public static final IntValidator INSTANCE = new StatusValidator();

    private StatusValidator() { }

    @Override
    public final boolean isValid(int statusCode) {
        return statusCode == 0 || statusCode == 1 || statusCode == 2;
    }
}
