package unnamed;

/** Bytes held by a data object, read by index. */
public interface ByteData {
    int size();

    byte byteAt(int index);
}
