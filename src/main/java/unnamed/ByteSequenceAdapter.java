/*
 * Presents a ByteData as a ByteSequence by forwarding size and byteAt to it, so indexes and bounds
 * follow ByteData.
 */
package unnamed;

public final class ByteSequenceAdapter implements ByteSequence {
    public final ByteData buffer;

    public ByteSequenceAdapter(ByteData data) {
        this.buffer = data;
    }

    @Override
    public final int size() {
        return this.buffer.size();
    }

    @Override
    public final byte byteAt(int i) {
        return this.buffer.byteAt(i);
    }
}
