package com.veldavan.face.network.model;

/**
 * Fields the server reads off an identity document.
 */
public class OCRInfo {
    public String name;
    public String certNo;
}
