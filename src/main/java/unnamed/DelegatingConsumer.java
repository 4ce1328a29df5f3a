/*
 * Adapts a TargetConsumer to java.util.function.Consumer: each accepted object is cast to
 * Recording and attached to the stored target.
 */
package unnamed;

import java.util.function.Consumer;

public final class DelegatingConsumer implements Consumer {
    public final TargetConsumer target;

    public DelegatingConsumer(TargetConsumer targetConsumer) {
        this.target = targetConsumer;
    }

    @Override
    public final void accept(Object obj) {
        ((Recording) obj).attach(this.target);
    }
}
