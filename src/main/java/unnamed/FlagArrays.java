/*
 * Holds a NodeTable and the caller's boolean array, kept by reference, plus two new arrays, seen
 * and pending, each sized to source.size and all false at first.
 */
package unnamed;

public final class FlagArrays {
    public final NodeTable source;
    public final boolean[] initial;
    public final boolean[] seen;
    public final boolean[] pending;

    public FlagArrays(NodeTable source, boolean[] initial) {
        this.source = source;
        this.initial = initial;
        int size = source.size;
        this.seen = new boolean[size];
        this.pending = new boolean[size];
    }
}
