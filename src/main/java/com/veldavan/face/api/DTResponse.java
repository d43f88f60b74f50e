/*
 * Final result handed to IDTCallback: a numeric code, reason, message and device token.
 */
package com.veldavan.face.api;

public class DTResponse {
    public int code;
    public String reason;
    public String msg;
    public String deviceToken;
}
