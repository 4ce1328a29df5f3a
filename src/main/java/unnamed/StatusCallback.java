package unnamed;

/** Receives the status of a location-update call (see {@link LocationUpdateService}). */
public interface StatusCallback {
}
