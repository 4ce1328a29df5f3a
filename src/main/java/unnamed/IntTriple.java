/*
 * Holds an offset, a length and flags read from a ParsableBuffer.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntTriple {
    public int offset;
    public int length;
    public int flags;

    private IntTriple() {
    }

    public IntTriple(DefaultConstructorMarker marker) {
        this();
    }

    public final void readFrom(ParsableBuffer buffer) {
        // Offset is read before length to match the buffer order, and flags always resets to 0.
        this.offset = buffer.readInt();
        this.length = buffer.readInt();
        this.flags = 0;
    }
}
