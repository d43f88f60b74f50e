/*
 * Forwards every request to whichever IDTNetWokProxy was installed with setBizRequest, as one
 * shared instance. Each request method passes its params and callback straight through, so any
 * request made before setBizRequest throws NullPointerException; isDTReady tells callers whether
 * it is safe to call. zimNfcVerify is the one method that can build its own callback, taken from
 * the validate packaging.
 */
package com.veldavan.face.network;

import android.content.Context;

import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.ValidateParams;
import com.veldavan.face.network.utils.NetworkPackUtil;

import java.util.Map;

/**
 * Hands each request to the installed IDTNetWokProxy.
 */
public class BizRequestProxy {

    private static final BizRequestProxy sInstance = new BizRequestProxy();

    private IDTNetWokProxy bizRequest;

    public static BizRequestProxy getInstance() {
        return sInstance;
    }

    public void setBizRequest(IDTNetWokProxy proxy) {
        this.bizRequest = proxy;
    }

    public boolean isDTReady() {
        // RecordService checks this before uploading logs, so its upload fails softly instead of
        // throwing.
        return bizRequest != null;
    }

    public void initNetwork(Context context, Map<String, Object> initParams) {
        bizRequest.initNetwork(context, initParams);
    }

    public void zimInit(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        bizRequest.zimInit(params, callback);
    }

    public void zimValidate(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        bizRequest.zimValidate(params, callback);
    }

    /**
     * The NFC package carries only the ZimValidateCallback, so the answer is read as a validate
     * answer.
     */
    public void zimNfcVerify(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        // With no callback given, the callback packaged by packageZimValidate is used, so params
        // must hold "validateParams" and "zimValidateCallback" of those types or the casts fail.
        if (callback == null) {
            callback = (APICallback<Map<String, Object>>) NetworkPackUtil.packageZimValidate(
                    (ValidateParams) params.get("validateParams"), false,
                    (ZimValidateCallback) params.get("zimValidateCallback")).get("callback");
        }
        bizRequest.zimNfcVerify(params, callback);
    }

    public void zimFileUpload(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        bizRequest.zimFileUpload(params, callback);
    }

    public void uploadLogs(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        bizRequest.uploadLogs(params, callback);
    }
}
