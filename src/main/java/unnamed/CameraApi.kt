package unnamed

/** The camera API a recording goes through. */
enum class CameraApi { CAMERA1 }
