/*
 * Reports under request code 36 whether location data was given, as a completed future holding
 * LocationConstants.INSTANCE or null.
 */
package unnamed;

public final class LocationFlag implements ResultProvider {
    public final boolean hasData;

    public LocationFlag(LocationData data) {
        this.hasData = data != null;
    }

    @Override
    public final int getRequestCode() {
        return 36;
    }

    @Override
    public final ListenableFuture getResult() {
        return Futures.completed(this.hasData ? LocationConstants.INSTANCE : null);
    }
}
