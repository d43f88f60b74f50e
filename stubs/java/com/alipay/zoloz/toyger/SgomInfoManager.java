/*
 * Stand-in for the outside device-security SDK, which cannot be had here; written from how the
 * project calls it. The device token is a hash of the package name and build identity.
 */
package com.alipay.zoloz.toyger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SgomInfoManager {

    public interface IReport {
        void onReport(String type, String... params);

        void onException(Throwable tr);
    }

    public interface ITokenUpdate {
        void onUpdate(Message message);
    }

    private static Context context;
    private static IReport reporter;

    public static void setContext(Context ctx, IReport report) {
        context = ctx != null ? ctx.getApplicationContext() : null;
        reporter = report;
    }

    public static String initEnv() {
        return "1.0.0";
    }

    /**
     * Lowercase hex SHA-256 of the package name and build identity; "" for a null context.
     */
    public static String getTokenResult(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String source = ctx.getPackageName() + Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Computes the token off the main thread and posts it to the main looper: what 0 with the
     * token as obj, or what 1 with a null obj when there is no token. The callback recycles it.
     */
    public static void requestToken(final Context ctx, final ITokenUpdate callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String token = getTokenResult(ctx);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Message m = Message.obtain();
                        if (TextUtils.isEmpty(token)) {
                            m.what = 1;
                            m.obj = null;
                        } else {
                            m.what = 0;
                            m.obj = token;
                        }
                        callback.onUpdate(m);
                    }
                });
            }
        }).start();
    }

    /**
     * Reports the event with the current info_cache; the stand-in issues no config id, so this
     * returns null.
     */
    public static String updateSgomInfo(int key, Map<String, Object> info) {
        IReport report = reporter;
        if (report != null) {
            report.onReport("sgomInfo", "key", String.valueOf(key), "info",
                    String.valueOf(FaceDataFrameInfo.info_cache));
        }
        return null;
    }

    /**
     * Clears the per-verify state; the context and reporter stay set.
     */
    public static void release() {
        FaceDataFrameInfo.info_cache = null;
    }
}
