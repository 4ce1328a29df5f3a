/*
 * Supplies a new ExecutorWrapper around the static UiExecutor executor on each call, after
 * checking that executor is non-null.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorProvider implements InstanceProvider {

    public final FormFactory source;

    public ExecutorProvider(FormFactory source) {
        this.source = source;
    }

    @Override
    public final Object getExecutor() {
        Executor executor = UiExecutor.executor;
        NullChecks.checkNotNull(executor);
        return new ExecutorWrapper(executor);
    }
}
