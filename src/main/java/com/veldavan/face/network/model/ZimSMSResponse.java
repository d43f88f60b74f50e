package com.veldavan.face.network.model;

public class ZimSMSResponse {
    public int retCode;
    public String retCodeSub;
    public String retMessageSub;

    /**
     * An answer without a sub code reports its retCode there.
     */
    public void fixParams() {
        if (retCodeSub == null) {
            retCodeSub = String.valueOf(retCode);
        }
    }
}
