package unnamed;

/** A table of graph nodes; {@link FlagArrays} keeps one flag per node. */
public class NodeTable {
    public int size;
}
