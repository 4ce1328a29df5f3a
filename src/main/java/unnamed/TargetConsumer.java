package unnamed;

/** A target that a {@link Recording} is attached to. */
public interface TargetConsumer {
}
