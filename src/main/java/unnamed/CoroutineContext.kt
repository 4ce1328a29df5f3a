package unnamed

/**
 * Persistent context for the coroutine.
 * It is an indexed set of [Element] instances.
 * An indexed set is a mix between a set and a map.
 * Every element in this set has a unique [Key].
 *
 */
interface CoroutineContext {

	/**
	 * Returns the element with the given [key] from this context or `null`.
	 */
	operator fun get(key: Key): Element?

	/**
	 * Accumulates entries of this context starting with [initial] value and applying [operation]
	 * from left to right to current accumulator value and each element of this context.
	 */
	fun <R> fold(initial: R, operation: (R, Element) -> R): R

	/**
	 * Elements of context replace same-key elements of this, and any interceptor is moved last,
	 * e.g. (A, I) + B gives CombinedContext(CombinedContext(A, B), I).
	 */
	operator fun plus(context: CoroutineContext): CoroutineContext = if (context === EmptyCoroutineContext) {
		this
	} else {
		context.fold(this) { acc, element ->
			val removed = acc.minusKey(element.key)
			if (removed === EmptyCoroutineContext) {
				element
			} else {
				val interceptor = removed[ContinuationInterceptor.Key]
				if (interceptor == null) {
					CombinedContext(removed, element)
				} else {
					val left = removed.minusKey(ContinuationInterceptor.Key)
					if (left === EmptyCoroutineContext) {
						// Only the interceptor was left, so the new element goes before it.
						CombinedContext(element, interceptor)
					} else {
						CombinedContext(CombinedContext(left, element), interceptor)
					}
				}
			}
		}
	}

	/**
	 * Returns a context containing elements from this context, but without an element with
	 * the specified [key].
	 */
	fun minusKey(key: Key): CoroutineContext


	interface Key

	/**
	 * An element of the [CoroutineContext].
	 * An element of the coroutine context is a singleton context by itself.
	 */
	interface Element : CoroutineContext {

		/**
		 * A key of this coroutine context element.
		 */
		val key: Key

		/**
		 * Keys match by equals, so each key identifies at most one element.
		 */
		override operator fun get(key: Key): Element? =
			if (this.key == key) this else null

		override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
			operation(initial, this)

		override fun minusKey(key: Key): CoroutineContext =
			if (this.key == key) {
				EmptyCoroutineContext
			} else {
				this
			}
	}
}
