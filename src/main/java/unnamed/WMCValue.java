package unnamed;

/** Marker of callback values (see {@link Finishable}). */
public interface WMCValue {
}
