/*
 * Wraps a value that is known at construction, so it can be used wherever a kotlin Lazy is
 * expected, with nothing computed later.
 */
package unnamed;

import kotlin.Lazy;
import java.io.Serializable;

/**
 * A {@link Lazy} whose value is already known.
 */
public final class InitializedLazy implements Lazy, Serializable {

    public final Object value;

    public InitializedLazy(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean isInitialized() {
        // Always true, because the value exists from construction.
        return true;
    }

    @Override
    public String toString() {
        // Shows the value's string form, or "null" for a null value.
        return String.valueOf(this.getValue());
    }
}
