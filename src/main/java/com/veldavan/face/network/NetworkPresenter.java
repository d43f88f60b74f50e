/*
 * Sends each request as an HTTP POST on ThreadControl's executor and answers the callback from
 * that thread. The host list and app key come from the NetworkEnv that initNetwork takes from its
 * params; without one, no host is tried and the callback gets a network error. JSON bodies come
 * from the params' "data" string or else the serialized "validateParams". File uploads send raw
 * bytes, with the zim id and file name in the query. A status of 200 gives a map with the body
 * under "data", 429 gives the rate-limit code, and any other status goes back as a "SERVER" error
 * whose code is that status.
 */
package com.veldavan.face.network;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.network.model.NetworkEnv;
import com.veldavan.face.thread.ThreadControl;
import com.veldavan.face.utils.MiscUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default IDTNetWokProxy: POSTs each request to networkEnv.safUrl + "/" + action. When a host
 * cannot be reached, safBackupUrl and then the dnsUrls listed for the failed host are tried.
 * Callbacks run on a background thread.
 */
public class NetworkPresenter implements IDTNetWokProxy {

    private NetworkEnv networkEnv;

    @Override
    public void initNetwork(Context context, Map<String, Object> initParams) {
        // A missing key or a value of another type leaves any earlier environment in place.
        if (initParams != null && initParams.get("networkEnv") instanceof NetworkEnv) {
            networkEnv = (NetworkEnv) initParams.get("networkEnv");
        }
    }

    @Override
    public void zimInit(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        post("zimInit", jsonBody(params), "application/json", callback);
    }

    @Override
    public void zimValidate(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        post("zimValidate", jsonBody(params), "application/json", callback);
    }

    @Override
    public void zimNfcVerify(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        post("zimNfcVerify", jsonBody(params), "application/json", callback);
    }

    @Override
    public void zimFileUpload(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        // The builder gives a relative path such as "zimFileUpload?zimId=...&fileName=..." with
        // both values percent-encoded, which post appends after the host and "/".
        String action = Uri.parse("zimFileUpload").buildUpon()
                .appendQueryParameter("zimId", ToygerConfig.getInstance().getZimId())
                .appendQueryParameter("fileName", (String) params.get("fileName")).toString();
        post(action, (byte[]) params.get("fileContent"), "application/octet-stream", callback);
    }

    @Override
    public void uploadLogs(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
        post("uploadLogs", jsonBody(params), "application/json", callback);
    }

    /**
     * The map's "data", or else its ValidateParams as JSON.
     */
    private static byte[] jsonBody(Map<String, Object> params) {
        Object data = params.get("data");
        String body = data instanceof String ? (String) data : JSON.toJSONString(params.get("validateParams"));
        return body.getBytes(StandardCharsets.UTF_8);
    }

    private void post(final String action, final byte[] body, final String contentType,
                      final APICallback<Map<String, Object>> callback) {
        // The environment is captured at call time, so a later initNetwork does not change a
        // request already queued.
        final NetworkEnv env = networkEnv;
        ThreadControl.sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The list grows while it is being walked, because fallbacks are added on failure,
                // so it is walked by index.
                List<String> hosts = new ArrayList<>();
                if (env != null) {
                    hosts.add(env.safUrl);
                    hosts.add(env.safBackupUrl);
                }
                IOException lastError = null;
                // For example, if safUrl fails and its dnsUrls entry is [A, B], the list becomes
                // [safUrl, safBackupUrl, A, B], and backup, A and B are tried in that order; a
                // fallback already in the list is not added again.
                for (int i = 0; i < hosts.size(); i++) {
                    String host = hosts.get(i);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(host + "/" + action).openConnection();
                        // Connecting may take 10 s and reading 20 s; running out of either raises
                        // SocketTimeoutException, which becomes Z1051 if it is the last failure.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(20000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        conn.setRequestProperty("X-App-Key", env.appKey);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                        // An IOException while the answer is being read also moves on to the next
                        // host, which posts the same body again.
                        answer(conn, callback);
                        // Any status the server returns ends the loop, including 4xx and 5xx; only
                        // I/O failures try another host.
                        return;
                    } catch (IOException e) {
                        lastError = e;
                        // The fallbacks are looked up by the failed host string exactly as it
                        // appears in the list.
                        List<String> fallbacks = env.dnsUrls == null ? null : env.dnsUrls.get(host);
                        for (String fallback : fallbacks == null ? new ArrayList<String>() : fallbacks) {
                            if (!hosts.contains(fallback)) {
                                hosts.add(fallback);
                            }
                        }
                    }
                }
                // lastError is null only when the host list was empty, that is, when there was no
                // environment.
                if (callback != null) {
                    callback.onError(lastError instanceof SocketTimeoutException
                            ? ToygerConst.ZcodeConstants.ZCODE_NETWORK_TIMEOUT : ToygerConst.ZcodeConstants.ZCODE_NETWORK_ERROR,
                            lastError == null ? "no network env" : lastError.toString(), "NETWORK");
                }
            }
        });
    }

    private static void answer(HttpURLConnection conn, APICallback<Map<String, Object>> callback) throws IOException {
        int status = conn.getResponseCode();
        // Statuses below 400 read the normal stream and the rest read the error stream, which may
        // be null and then gives an empty body.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(MiscUtil.readAll(in), "UTF-8");
        conn.disconnect();
        if (callback == null) {
            return;
        }
        // Only exactly 200 counts as success; a 204 or a 3xx is read like a success but reported
        // as a "SERVER" error with code "204" or the 3xx status.
        if (status == HttpURLConnection.HTTP_OK) {
            Map<String, Object> result = new HashMap<>();
            result.put("data", body);
            callback.onSuccess(result);
        } else if (status == 429) {
            callback.onError(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT, body, "NETWORK");
        } else {
            callback.onError(String.valueOf(status), body, "SERVER");
        }
    }
}
