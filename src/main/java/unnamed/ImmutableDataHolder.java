/*
 * Pairs a stored value with a hash recorded when it was captured, so checkImmutable can detect
 * later changes by recomputing the hash; a null value counts as 0.
 */
package unnamed;

public final class ImmutableDataHolder extends UncheckedDataHolder {
    public final Object data;
    public final int expectedHash;

    public ImmutableDataHolder(Object data, int expectedHash) {
        super(null);
        this.data = data;
        this.expectedHash = expectedHash;
    }

    /**
     * For example, a list hashed at capture that later gains an element hashes differently and
     * triggers the exception; a change that leaves hashCode unchanged passes unnoticed.
     */
    public final void checkImmutable() {
        Object data = this.data;
        if ((data != null ? data.hashCode() : 0) != expectedHash) {
            throw new IllegalStateException("Data in DataStore was mutated but " +
                "DataStore is only compatible with Immutable types.");
        }
    }

    public final Object getData() {
        return data;
    }
}
