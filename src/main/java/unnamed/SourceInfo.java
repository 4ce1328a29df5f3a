package unnamed;

/** Where a {@link ValueSource}'s value came from. */
public interface SourceInfo {
}
