package com.veldavan.face.verify;

/**
 * Handed to the optional OCR module (com.veldavan.face.ocr.verify.DTFOcrFacade), which is not
 * part of this build and defines its use.
 */
public interface IOcrResultCallback {
}
