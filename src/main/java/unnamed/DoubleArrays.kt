package unnamed

object DoubleArrays {
    /** A null array gives an empty list. */
    @JvmStatic
    fun toArrayList(array: DoubleArray?): ArrayList<Double> = array?.toCollection(ArrayList()) ?: ArrayList()
}
