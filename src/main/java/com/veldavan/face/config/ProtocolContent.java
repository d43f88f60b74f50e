/*
 * Parsed content of a zimInit protocol; either Android config may be absent, and ToygerConfig then
 * returns null.
 */
package com.veldavan.face.config;

public class ProtocolContent {
    public AndroidClientConfig androidClientConfig;
    public AndroidDocConfig androidDocConfig;
    public Object androidvoicecfg;
    public String token;
}
