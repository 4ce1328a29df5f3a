package unnamed;

/**
 * Holds one shared {@link Instance}.
 */
public abstract class SingletonHolder {

    /**
     * The instance is created eagerly when the class loads, and all callers share it.
     */
    public static final Instance instance = new Instance();

    public static Instance getInstance() {
        return instance;
    }
}
