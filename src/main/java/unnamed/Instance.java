package unnamed;

/** The object {@link SingletonHolder} holds. */
public class Instance {
}
