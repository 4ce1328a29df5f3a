package unnamed;

/**
 * How an operation ended, as handed to a {@link ResultCallback}.
 */
public enum OperationResult {
    SUCCESS,
    FAILURE
}
