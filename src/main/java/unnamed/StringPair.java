package unnamed;

/** Two strings; nothing reads them back, so they are not kept. */
public final class StringPair {
    public StringPair(String first, String second) {
    }
}
