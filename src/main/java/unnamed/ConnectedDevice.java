package unnamed;

/**
 * A Bluetooth device connected over one of the queried profiles.
 */
public final class ConnectedDevice {

    private final String address;

    public ConnectedDevice(String address) {
        this.address = address;
    }

    /** Hardware address, e.g. "00:11:22:AA:BB:CC". */
    public String getAddress() {
        return address;
    }
}
