/*
 * Adds protocol, extParams and wishControlBiz strings to the common answer fields.
 */
package com.veldavan.face.network.model;

public class ZimInitResponse extends ZimResponse {
    public String protocol;
    public String extParams;
    public String wishControlBiz;
}
