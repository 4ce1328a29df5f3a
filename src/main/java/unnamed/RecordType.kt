package unnamed

/** How a video was recorded: camera only, camera in the background service, or the screen with its graphics. */
enum class RecordType { NORMAL, BACKGROUND, GRAPHICS, UNKNOWN }
