package unnamed;

/**
 * Holds the current {@link Registry} instance.
 */
public abstract class ServiceLocator {

    /**
     * The default {@link Registry} instance
     */
    public static final Registry DEFAULT_INSTANCE = new NoOpRegistry(null);

    /**
     * The registered {@link Registry} instance
     */
    public static volatile Registry instance = DEFAULT_INSTANCE;

    /**
     * Return the {@link Registry} instance
     * @return Registry
     */
    public static Registry getService() {
        // instance is volatile, so a registry assigned on another thread is seen without locking.
        // Until it is assigned, this returns DEFAULT_INSTANCE.
        return instance;
    }

}
