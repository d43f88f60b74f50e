/*
 * Stand-in for the outside NFC document-reader SDK, whose real reader needs a device and its
 * maker's server; written from how the project calls it.
 */
package com.eidlink.idocr.sdk.listener;

import com.eidlink.idocr.sdk.bean.EidlinkResult;

/**
 * Every callback arrives on the main thread; onStart comes first.
 */
public abstract class OnGetResultListener {
    public void onStart() {
    }

    public abstract void onSuccess(EidlinkResult result);

    public abstract void onFailed(int code, String message, String bizId);
}
