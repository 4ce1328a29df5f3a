package unnamed;

/** Something that can be attached to a target (see {@link DelegatingConsumer}). */
public interface Recording {
    void attach(TargetConsumer target);
}
