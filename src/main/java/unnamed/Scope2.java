package unnamed;

/** The scope a {@link Factory} creates for. */
public interface Scope2 {
}
