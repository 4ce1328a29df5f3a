package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Key of a context element that is a sub-type of the elements stored under [baseKey]:
 * a lookup by this key finds the element stored under the base key when [cast] accepts it.
 */
abstract class ContextKey<B : CoroutineContext.Element, E : B>(
    private val baseKey: CoroutineContext.Key<B>,
    private val cast: (CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {

    /** The element as this key's type, or null when it is not one. */
    fun tryCast(element: CoroutineContext.Element): E? = cast(element)

    /** True when [key] is this key or the base key it refines. */
    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || key === baseKey
}
