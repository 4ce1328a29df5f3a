/*
 * Builds RequestSpec values, starting from RequestSpec.getDefaultInstance(), through chainable
 * setters for start index, end index and size.
 */
package unnamed;

public final class RecordBuilder extends
        GeneratedBuilder<RequestSpec, RecordBuilder> implements RecordOrBuilder {
  private RecordBuilder() {
    super(RequestSpec.getDefaultInstance());
  }


  /**
   * Each setter calls copyOnWrite() before writing through the static RequestSpec setter on
   * this.instance, then returns this.
   */
  public final RecordBuilder setStartIndex(int value) {
    copyOnWrite();
    RequestSpec.setStartIndex((RequestSpec) this.instance, value);
    return this;
  }

  public final RecordBuilder setEndIndex(int end) {
    copyOnWrite();
    RequestSpec.setEndIndex((RequestSpec) this.instance, end);
    return this;
  }
  public final RecordBuilder setSize(int value) {
    copyOnWrite();
    RequestSpec.setSize((RequestSpec) this.instance, value);
    return this;
  }

  // Lets code outside this class create a builder.
  public RecordBuilder(BuilderAccess access) {
    super(RequestSpec.getDefaultInstance());
  }
}
