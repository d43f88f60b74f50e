package com.veldavan.face.network;

import android.content.Context;

import java.util.Map;

/**
 * Carries the SDK's requests to the verification server. Each params map comes from
 * NetworkPackUtil; the proxy answers the callback with a map holding the body under "data".
 */
public interface IDTNetWokProxy {
    void initNetwork(Context context, Map<String, Object> initParams);

    void zimInit(Map<String, Object> params, APICallback<Map<String, Object>> callback);

    void zimValidate(Map<String, Object> params, APICallback<Map<String, Object>> callback);

    void zimNfcVerify(Map<String, Object> params, APICallback<Map<String, Object>> callback);

    void zimFileUpload(Map<String, Object> params, APICallback<Map<String, Object>> callback);

    void uploadLogs(Map<String, Object> params, APICallback<Map<String, Object>> callback);
}
