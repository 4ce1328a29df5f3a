package unnamed;

/**
 * A callback that takes one value and may return a result (null when it has none).
 */
public interface ActionCallback {
    Object invoke(Object value);
}
