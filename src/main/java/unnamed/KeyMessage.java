package unnamed;

/** A serialized key that a primitive factory turns into a primitive. */
public interface KeyMessage {
}
