package unnamed

/**
 * One recent drive, kept in the "prefListLastDrive" list: when it started and how long it took
 * (ms), where from and where to, its distance and its top speed.
 */
data class LastDrive(
    val startTime: Long,
    val totalTime: Long,
    val from: String,
    val to: String,
    val distance: Float,
    val maxSpeed: Float
)
