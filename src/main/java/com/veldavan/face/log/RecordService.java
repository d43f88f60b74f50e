package com.veldavan.face.log;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.api.IDTCrashCallback;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.utils.NetworkPackUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records the SDK's events as JSON lines for the current verify, optionally also to a file, and
 * uploads them when the verify ends or a crash is reported.
 */
public class RecordService {

    private static final String TAG = "RecordService";
    private static final RecordService sInstance = new RecordService();

    /**
     * Set from the client config; initLogEnv then opens a log file for the current verify.
     */
    public static boolean NEED_FILE_LOG = false;

    private final List<String> records = new ArrayList<>();
    private Context context;
    private String workspaceId;
    private String zimId;
    private File logFile;

    public static RecordService getInstance() {
        return sInstance;
    }

    public synchronized void initSDK(Context ctx, String workspaceId) {
        this.context = ctx.getApplicationContext();
        this.workspaceId = workspaceId;
    }

    /**
     * Starts the records of a new verify.
     */
    public synchronized void init(Context ctx, String certifyId) {
        this.context = ctx.getApplicationContext();
        this.zimId = certifyId;
        this.logFile = null;
        records.clear();
    }

    public synchronized void initLogEnv() {
        logFile = null;
        if (NEED_FILE_LOG && context != null) {
            File dir = new File(context.getFilesDir(), "dtf_log");
            dir.mkdirs();
            logFile = new File(dir, zimId + ".log");
        }
    }

    /**
     * params are alternating keys and values; an odd last one is kept under "value".
     */
    public void recordEvent(RecordLevel level, String event, String... params) {
        JSONObject record = new JSONObject(true);
        record.put("time", System.currentTimeMillis());
        record.put("level", level.name());
        record.put("event", event);
        record.put("zimId", zimId);
        record.put("workspaceId", workspaceId);
        if (params != null) {
            for (int i = 0; i < params.length; i += 2) {
                record.put(i + 1 < params.length ? params[i] : "value",
                        i + 1 < params.length ? params[i + 1] : params[i]);
            }
        }
        String line = record.toJSONString();
        Log.d(TAG, line);
        synchronized (this) {
            records.add(line);
            if (logFile != null) {
                try (FileWriter writer = new FileWriter(logFile, true)) {
                    writer.write(line + "\n");
                } catch (Exception e) {
                    logFile = null;
                }
            }
        }
    }

    public void recordException(Throwable t) {
        recordEvent(RecordLevel.LOG_ERROR, "exception", "stack", Log.getStackTraceString(t));
    }

    /**
     * The verify has ended: its records are uploaded and cleared.
     */
    public void zimEnd() {
        upload(null);
    }

    /**
     * Uploads the records, the appCrash event among them, and tells the callback the outcome.
     */
    public void reportCrash(final IDTCrashCallback callback) {
        upload(callback);
    }

    private void upload(final IDTCrashCallback callback) {
        List<String> logs;
        synchronized (this) {
            logs = new ArrayList<>(records);
            records.clear();
        }
        if (!BizRequestProxy.getInstance().isDTReady()) {
            if (callback != null) {
                callback.onResult(false, "network not ready");
            }
            return;
        }
        String fileName = (zimId == null ? workspaceId : zimId) + "_" + System.currentTimeMillis() + ".log";
        Map<String, Object> map = NetworkPackUtil.packageLogs(logs, fileName, new APICallback<String>() {
            @Override
            public void onSuccess(String name) {
                if (callback != null) {
                    callback.onResult(true, name);
                }
            }

            @Override
            public void onError(String code, String name, String errType) {
                if (callback != null) {
                    callback.onResult(false, code);
                }
            }
        });
        BizRequestProxy.getInstance().uploadLogs(map, (APICallback<Map<String, Object>>) map.get("callback"));
    }
}
