/*
 * Forwards the save result message of a taken picture to the controller's error listener.
 */
package unnamed

class PictureResultListener(
    private val cameraController: CameraController
) : PhotoProcessor.SaveCallback {
    override fun onSaved(message: String?) {
        CameraController.reportError(cameraController, message)
    }
}
