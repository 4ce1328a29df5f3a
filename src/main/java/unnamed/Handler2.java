package unnamed;

/** Marker of handlers (see {@link NoopHandler}). */
public interface Handler2 {
}
