package unnamed;

/** A request for location updates (see {@link LocationUpdateService}). */
public interface LocationRequestData {
}
