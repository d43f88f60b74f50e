/*
 * Common answer fields plus the OCR result, carried as one string.
 */
package com.veldavan.face.network.model;

public class ZimOcrResponse extends ZimResponse {
    public String ocrInfo;
}
