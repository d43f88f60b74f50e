package com.veldavan.face.api;

/**
 * Outcome of DTFacadeExt.reportCrash: the log upload succeeded or failed.
 */
public interface IDTCrashCallback {
    void onResult(boolean success, String msg);
}
