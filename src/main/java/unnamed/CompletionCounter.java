package unnamed;

/**
 * Count shared by the animations of one sequence: each one that ends adds one.
 */
public final class CompletionCounter {
    public int count;
}
