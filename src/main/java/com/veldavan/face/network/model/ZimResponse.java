package com.veldavan.face.network.model;

/**
 * Fields every server answer carries.
 */
public class ZimResponse {
    public String retCode;
    public String retCodeSub;
    public String retMessageSub;

    /**
     * An answer without a sub code reports its retCode there.
     */
    public void fixParams() {
        if (retCodeSub == null) {
            retCodeSub = retCode;
        }
    }
}
