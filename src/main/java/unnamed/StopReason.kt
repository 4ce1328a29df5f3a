package unnamed

/** Why a recording stops; another app opening the camera leaves the recorder unreleasable. */
enum class StopReason { NONE, STOP_BY_ANOTHER_APP_OPENS_CAM }
