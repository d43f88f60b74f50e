/*
 * Parses the client config's extParams JSON text afresh on every call and reads boolean switches
 * and a list of model URLs from it. Nothing is cached. A null config, empty text or text that
 * fails to parse all read as no params, so every switch is off and the URL list is empty.
 */
package com.veldavan.face.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.config.AndroidClientConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the switches and model URLs that the server sends in the client config's extParams, a
 * JSON object such as {"ENABLE_FILE_LOG": true, "MODEL_FILES": ["https://.../face.dat"]}.
 */
public class ClientConfigUtil {

    /**
     * Returns null instead of throwing, so callers treat broken JSON the same as absent params.
     */
    private static JSONObject extParams(AndroidClientConfig config) {
        if (config == null || TextUtils.isEmpty(config.clientExtParamStr)) {
            return null;
        }
        try {
            return JSON.parseObject(config.clientExtParamStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key gives null from getBoolean, which never equals TRUE, so the switch reads as
     * off.
     */
    public static boolean isEnabled(AndroidClientConfig config, String key) {
        JSONObject params = extParams(config);
        return params != null && Boolean.TRUE.equals(params.getBoolean(key));
    }

    public static boolean enableEnvPriority(AndroidClientConfig config) {
        return isEnabled(config, "ENABLE_ENV_PRIORITY");
    }

    public static boolean enableFileLog(AndroidClientConfig config) {
        return isEnabled(config, "ENABLE_FILE_LOG");
    }

    public static boolean forceModelDownload(AndroidClientConfig config) {
        return isEnabled(config, "FORCE_MODEL_DOWNLOAD");
    }

    /**
     * Returns a new list each time, empty when there is no MODEL_FILES array, with entries in the
     * array's order.
     */
    public static List<String> getModelFiles(AndroidClientConfig config) {
        List<String> urls = new ArrayList<>();
        JSONObject params = extParams(config);
        JSONArray files = params == null ? null : params.getJSONArray("MODEL_FILES");
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                urls.add(files.getString(i));
            }
        }
        return urls;
    }
}
