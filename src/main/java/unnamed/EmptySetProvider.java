/*
 * Returns the empty set from Collections.emptySet on each call to b, after first passing it to
 * Checks.check.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetProvider implements uob {
    public final SetDelegate delegate;

    public EmptySetProvider(SetDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object b() {
        Set mutableSet = Collections.emptySet();
        Checks.check(mutableSet);
        return mutableSet;
    }
}
