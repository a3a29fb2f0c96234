package me.andpay.ma.fastpay.sdk.camera.open;

import android.hardware.Camera;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

/**
 * Opens cameras by id; a negative id means the first back-facing camera (or camera 0 when there
 * is none).
 */
public final class CameraFactory {

    private CameraFactory() {
    }

    /**
     * @return the real index of the camera the id stands for, or -1 when there is no camera
     */
    public static int getCameraInfo(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            return -1;
        }
        if (cameraId >= 0) {
            return cameraId < numCameras ? cameraId : -1;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int index = 0; index < numCameras; index++) {
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return index;
            }
        }
        return 0;
    }

    /**
     * @return the opened camera, or null when there is no such camera
     */
    public static Camera openCamera(int cameraId) {
        int index = getCameraInfo(cameraId);
        if (index < 0) {
            SdkLog.warn("No camera to open for id " + cameraId);
            return null;
        }
        SdkLog.info("Opening camera #" + index);
        return Camera.open(index);
    }
}
