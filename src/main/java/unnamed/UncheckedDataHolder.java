package unnamed;

/** Base of the DataStore data states; nothing reads the error of a failed read back, so it is not kept. */
public class UncheckedDataHolder {
    public UncheckedDataHolder(Object error) {
    }
}
