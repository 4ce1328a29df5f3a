package unnamed

/** Who uploaded a video to YouTube: nobody yet, the auto-upload worker, or the user. */
enum class UploadedBy { NONE, AUTO_UPLOAD, MANUALLY }
