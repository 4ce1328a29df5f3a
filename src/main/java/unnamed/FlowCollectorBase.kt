package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

public abstract class FlowCollectorBase<T> : Flow<T> {
    /**
     * Wraps the collector in a [SafeCollector] bound to the current context
     * and releases it once collection ends.
     */
    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            doCollect(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Implementations emit through the given collector, which checks the collecting context.
     */
    public abstract suspend fun doCollect(collector: FlowCollector<T>)
}
