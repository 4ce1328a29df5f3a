package unnamed;

/**
 * Supplies the list type used to read the stored last-drive list.
 */
public final class DriveListTypeToken extends GenericTypeToken {
}
