package unnamed;

/** A buffer that ints are read from in order. */
public interface ParsableBuffer {
    int readInt();
}
