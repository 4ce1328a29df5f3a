package unnamed

object ArrayUtils {

	/**
	 * Allocates a new array with the same runtime type as the original array (but bounds could
	 * be different).
	 */
	@JvmStatic
	fun <T> newArrayOfSameType(reference: Array<T>, size: Int): Array<T> {
		// The component type comes from the runtime array, so a String[] seen as Array<Any> gives
		// a new String[].
		val result = java.lang.reflect.Array.newInstance(reference.javaClass.getComponentType(), size)
		return result as Array<T>
	}

	/**
	 * Checks if range [toIndex] is in the range of [0, `size`]
	 */
	@JvmStatic
	fun checkToIndex(toIndex: Int, size: Int) {
		// toIndex equal to size passes, as an exclusive end; negative values are not checked here.
		if (toIndex > size) {
			throw IndexOutOfBoundsException(
				"toIndex ($toIndex) is greater than size ($size)."
			)
		}
	}
}
