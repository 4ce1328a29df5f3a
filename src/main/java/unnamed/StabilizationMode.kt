package unnamed

/** Video stabilization used by the camera for a recording. */
enum class StabilizationMode { OFF, ON }
