/*
 * Common answer fields plus product and validation result codes and extParams.
 */
package com.veldavan.face.network.model;

public class ZimValidateResponse extends ZimResponse {
    public String productRetCode;
    public String validationRetCode;
    public String extParams;
}
