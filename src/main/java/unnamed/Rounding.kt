package unnamed

import kotlin.math.roundToInt

/** Rounding to the nearest whole number, halves up; NaN gives 0. */
object Rounding {
    @JvmStatic
    fun round(value: Double): Int = if (value.isNaN()) 0 else value.roundToInt()

    @JvmStatic
    fun roundToInt(value: Float): Int = if (value.isNaN()) 0 else value.roundToInt()
}
