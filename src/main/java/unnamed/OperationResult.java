package unnamed;

/**
 * How an operation ended, as handed to a {@link ResultCallback}; nothing hands one, so it has no values.
 */
public enum OperationResult {
}
