/*
 * Copies a collection's elements into an array, following the Collection.toArray contracts with
 * and without a caller-supplied array. Both methods use size only as a first guess: they fill from
 * the iterator, grow when more elements arrive and trim or null-terminate when fewer do.
 */
package unnamed

object CollectionToArray {
	val EMPTY_ARRAY = arrayOfNulls<Any>(0)
	fun toArray(collection: Collection<*>): Array<Any?> {
		val size = collection.size
		if (size == 0) return EMPTY_ARRAY
		val i = collection.iterator()
		if (!i.hasNext()) return EMPTY_ARRAY
		var toAddToArray: Array<Any?> = arrayOfNulls(size)
		var index = 0
		while (true) {
			toAddToArray[index] = i.next()
			if (++index >= toAddToArray.size) {
				if (!i.hasNext()) return toAddToArray
				// grow by about half; on overflow take the largest allowed size
				var newSize = index * 3 + 1 ushr 1
				// Example: index 10 gives (10*3+1) ushr 1 = 15; this branch runs only when the
				// arithmetic wraps and yields no growth.
				if (newSize <= index) {
					newSize = 2147483645
					if (index >= 2147483645) throw OutOfMemoryError()
				}
				toAddToArray = toAddToArray.copyOf(newSize)
			} else if (!i.hasNext()) {
				return toAddToArray.copyOf(index)
			}
		}
	}
	fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
		val size = collection.size
		if (size == 0) {
			if (array.isNotEmpty()) array[0] = null
			return array
		}
		val i = collection.iterator()
		if (!i.hasNext()) {
			if (array.isNotEmpty()) array[0] = null
			return array
		}
		// A bigger array is made by reflection with the caller's component type, so the result
		// keeps that runtime type.
		var toAddToArray = if (size <= array.size) array else java.lang.reflect.Array.newInstance(
			array.javaClass.componentType,
			size
		) as Array<Any?>
		var index = 0
		while (true) {
			toAddToArray[index] = i.next()
			if (++index >= toAddToArray.size) {
				if (!i.hasNext()) return toAddToArray
				// grow by about half; on overflow take the largest allowed size
				var newSize = index * 3 + 1 ushr 1
				if (newSize <= index) {
					newSize = 2147483645
					if (index >= 2147483645) throw OutOfMemoryError()
				}
				toAddToArray = toAddToArray.copyOf(newSize)
			} else if (!i.hasNext()) {
				if (toAddToArray === array) {
					// The caller's array had spare room, so null marks the end instead of a copy.
					array[index] = null
					return array
				}
				return toAddToArray.copyOf(index)
			}
		}
	}
}
