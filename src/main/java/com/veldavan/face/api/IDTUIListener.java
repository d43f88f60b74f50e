package com.veldavan.face.api;

/**
 * Set through DTFacadeExt.setCustomUIListener; the face capture screen reports each step to it:
 * "cameraOpen", "pictureTaken" and "verifying".
 */
public interface IDTUIListener {
    void onStep(String step);
}
