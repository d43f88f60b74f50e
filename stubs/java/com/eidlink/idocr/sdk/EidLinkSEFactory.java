/*
 * Stand-in for the outside NFC document-reader SDK, whose real reader needs a device and its
 * maker's server; written from how the project calls it.
 */
package com.eidlink.idocr.sdk;

import android.text.TextUtils;

import com.eidlink.idocr.sdk.bean.EidlinkInitParams;

public class EidLinkSEFactory {
    /**
     * A new reader, or null without params or an appid.
     */
    public static EidLinkSE getEidLinkSE(EidlinkInitParams params) {
        if (params == null || TextUtils.isEmpty(params.appid)) {
            return null;
        }
        return new EidLinkSE();
    }
}
