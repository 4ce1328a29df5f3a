package unnamed;

/**
 * Run once when a sequence (of animations) has finished.
 */
public interface FinishCallback {
    void invoke();
}
