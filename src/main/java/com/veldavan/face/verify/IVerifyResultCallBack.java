package com.veldavan.face.verify;

/**
 * Set by DTFacade.verify; a screen hands it the result code when the verify ends.
 */
public interface IVerifyResultCallBack {
    void sendResAndExit(String message, String token);
}
