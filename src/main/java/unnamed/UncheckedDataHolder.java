package unnamed;

/** Base of the DataStore data states; keeps the error of a failed read, if any. */
public class UncheckedDataHolder {
    public final Object error;

    public UncheckedDataHolder(Object error) {
        this.error = error;
    }
}
