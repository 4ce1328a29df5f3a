package unnamed

/** Two ints, e.g. the horizontal and vertical field of view of a camera. */
data class IntPair(val first: Int, val second: Int)
