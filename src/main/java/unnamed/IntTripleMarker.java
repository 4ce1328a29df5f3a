package unnamed;

/** Constructor marker of {@link IntTriple}. */
public final class IntTripleMarker {
}
