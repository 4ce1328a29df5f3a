package unnamed;

/**
 * A Bluetooth device connected over one of the queried profiles.
 */
public final class ConnectedDevice {

    private final String name;
    private final String address;
    private final int profile;

    public ConnectedDevice(String name, String address, int profile) {
        this.name = name;
        this.address = address;
        this.profile = profile;
    }

    /** Hardware address, e.g. "00:11:22:AA:BB:CC". */
    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "ConnectedDevice(name=" + name + ", address=" + address + ", profile=" + profile + ')';
    }
}
