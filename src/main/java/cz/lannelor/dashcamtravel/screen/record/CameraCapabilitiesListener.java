/*
 * Receives the list of camera capabilities and picks the entry matching the controller's camera
 * id. It records that entry in the view model's camera info store, then copies its title, aperture
 * and field of view onto the camera shown by the camera view.
 */
package cz.lannelor.dashcamtravel.screen.record;

import java.util.List;

import unnamed.CameraController;
import unnamed.CameraRecorder;
import unnamed.CameraXCameraInfo;

public final class CameraCapabilitiesListener implements CameraRecorder.Companion.CapabilitiesListener {
    public final CameraController cameraController;
    public final RecordViewModel viewModel;

    public CameraCapabilitiesListener(CameraController cameraController, RecordViewModel viewModel) {
        this.cameraController = cameraController;
        this.viewModel = viewModel;
    }

    @Override
    public void onCapabilities(List cameraCapabilities) {
        // The camera id is read when the callback fires, not when the listener is built, so a
        // camera switch in between is reflected.
        CameraXCameraInfo capability = CameraRecorder.Companion.findCapabilityById(cameraCapabilities, this.cameraController.getCameraId());
        RecordViewModel.getCameraInfoStore(this.viewModel).update(capability);
        this.viewModel.getCameraView().getCamera().setTitle(capability.getTitle());
        this.viewModel.getCameraView().getCamera().setAperture(capability.getAperture());
        this.viewModel.getCameraView().getCamera().setFov(capability.getFov());
    }
}
