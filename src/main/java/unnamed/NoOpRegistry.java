package unnamed;

/** A registry that holds nothing; the default of {@link ServiceLocator}. */
public final class NoOpRegistry implements Registry {
    public NoOpRegistry(Object owner) {
    }
}
