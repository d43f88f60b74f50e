/*
 * Request id and signature carried with an NFC verify request.
 */
package com.veldavan.face.network.model;

public class NfcInfo {
    public String reqId;
    public String sign;
}
