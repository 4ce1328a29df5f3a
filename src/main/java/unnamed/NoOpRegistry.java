package unnamed;

/** A registry that holds nothing; the default of {@link ServiceLocator}. */
public final class NoOpRegistry implements Registry {
    public final Object owner;

    public NoOpRegistry(Object owner) {
        this.owner = owner;
    }
}
