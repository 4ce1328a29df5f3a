package unnamed;

/** Shared support object of the JSON event writers. */
public final class JsonEventSupport {
    public static final JsonEventSupport instance = new JsonEventSupport();

    private JsonEventSupport() {
    }
}
