package com.veldavan.face.utils;

import android.hardware.Camera;
import android.os.Build;

/**
 * Checks that the device can run a face verify.
 */
public class EnvCheck {

    public enum EnvErrorType {
        ENV_SUCCESS,
        ENV_ERROR_LOW_OS,
        ENV_ERROR_NO_FRONT_CAMERA
    }

    public static EnvErrorType check() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return EnvErrorType.ENV_ERROR_LOW_OS;
        }
        return frontCameraId() < 0 ? EnvErrorType.ENV_ERROR_NO_FRONT_CAMERA : EnvErrorType.ENV_SUCCESS;
    }

    /**
     * The id of the first front camera, or -1 when there is none.
     */
    public static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }
}
