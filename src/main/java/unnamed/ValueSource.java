package unnamed;

public interface ValueSource {
  /**
   * Gets the value this object wraps.
   */
  Object getValue();

  /**
   * Returns source information for the value.
   */
  SourceInfo getSource();

}
