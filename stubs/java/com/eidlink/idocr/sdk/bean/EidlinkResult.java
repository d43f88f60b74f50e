/*
 * Stand-in for the outside NFC document-reader SDK, whose real reader needs a device and its
 * maker's server; written from how the project calls it.
 */
package com.eidlink.idocr.sdk.bean;

public class EidlinkResult {
    public String reqId;
}
