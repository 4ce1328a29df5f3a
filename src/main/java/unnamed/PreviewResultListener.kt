/*
 * Forwards the save result message of a preview-frame capture to the controller's error listener.
 */
package unnamed

class PreviewResultListener(
    private val cameraController: CameraController
) : PhotoProcessor.SaveCallback {
    override fun onSaved(message: String?) {
        CameraController.reportError(cameraController, message)
    }
}
