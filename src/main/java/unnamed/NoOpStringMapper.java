/*
 * Returns its String argument unchanged as a shared one-argument function; invoke casts to String,
 * so any other type throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoOpStringMapper extends Lambda implements Function1 {
    public static final NoOpStringMapper INSTANCE = new NoOpStringMapper();

    public NoOpStringMapper() {
        super(1);
    }

    public final String map(String it) {
        return it;
    }

    @Override
    public Object invoke(Object value) {
        return map((String) value);
    }
}
