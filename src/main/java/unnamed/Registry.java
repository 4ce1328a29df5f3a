package unnamed;

/** The registry {@link ServiceLocator} hands out. */
public interface Registry {
}
