/*
 * Declares a context element that wraps continuations and later releases them, stored under its
 * companion Key. Lookup and removal match either that Key itself or a ContextKey whose isSubKey
 * accepts this element's key and whose tryCast yields a value.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public interface ContinuationInterceptor : CoroutineContext.Element {
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    public fun releaseInterceptedContinuation(continuation: Continuation<*>)

    @Suppress("UNCHECKED_CAST")
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        if (key is ContextKey<*, *>) {
            @Suppress("CAST_NEVER_SUCCEEDS")
            return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        }

        @Suppress("UNCHECKED_CAST")
        return if (ContinuationInterceptor == key) this as E else null
    }

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is ContextKey<*, *>) {
            // Removal gives the empty context only when the cast also succeeds; otherwise the
            // element stays.
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        return if (ContinuationInterceptor == key) EmptyCoroutineContext else this
    }
}
