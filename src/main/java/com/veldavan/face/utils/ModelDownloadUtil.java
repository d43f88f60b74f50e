/*
 * Finds, downloads and removes the face model file kept in the app's files directory, and stores
 * the URL it came from in local preferences. downloadFaceModelAsync runs on the shared executor.
 * It reuses a non-empty local file unless forced; otherwise it tries each URL in order, writing to
 * a .tmp file and renaming it over the model only when the body is non-empty. hasAssetFaceModel
 * looks only in the assets and does not consult the downloaded copy.
 */
package com.veldavan.face.utils;

import android.content.Context;

import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.thread.ThreadControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The face model ships in the assets, or is downloaded into the app's files.
 */
public class ModelDownloadUtil {

    public static final String FACE_MODEL_NAME = "dtf_face_model.dat";

    public static boolean hasAssetFaceModel(Context context) {
        try (InputStream in = context.getAssets().open(FACE_MODEL_NAME)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static File localModelFile(Context context) {
        return new File(context.getFilesDir(), FACE_MODEL_NAME);
    }

    /**
     * The downloaded model, when there is a non-empty one; none without a context.
     */
    public static File chooseValidFaceModel(Context context) {
        if (context == null) {
            return null;
        }
        File file = localModelFile(context);
        // An empty file counts as no model, so a zero-length leftover never passes as valid.
        return file.isFile() && file.length() > 0 ? file : null;
    }

    public static boolean hasLocalFaceModel(Context context) {
        return chooseValidFaceModel(context) != null;
    }

    /**
     * Putting null removes the modelUrl key, so preferences no longer name a model that has been
     * deleted.
     */
    public static void cleanLocalModel(Context context) {
        localModelFile(context).delete();
        LocalPreferencesUtil.putString("modelUrl", null);
    }

    /**
     * Downloads the model from the first URL that answers, unless a local model exists and force
     * is false. The callback gets the model's path, or "NO-URL" / "DOWNLOAD-FAILED".
     */
    public static void downloadFaceModelAsync(final Context context, final List<String> urls, final boolean force,
                                              final APICallback<String> callback) {
        ThreadControl.sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                File file = localModelFile(context);
                // Without force, an existing model answers at once with its path and no network
                // call, and the stored URL is left as it is.
                if (!force && hasLocalFaceModel(context)) {
                    callback.onSuccess(file.getAbsolutePath());
                    return;
                }
                if (urls == null || urls.isEmpty()) {
                    callback.onError("NO-URL", "no model url", null);
                    return;
                }
                // URLs are tried in list order and the first success wins; the URL is saved only
                // after the file is in place.
                for (String url : urls) {
                    if (download(url, file)) {
                        LocalPreferencesUtil.putString("modelUrl", url);
                        callback.onSuccess(file.getAbsolutePath());
                        return;
                    }
                }
                callback.onError("DOWNLOAD-FAILED", "model download failed", null);
            }
        });
    }

    private static boolean download(String url, File target) {
        // Writing to a sibling .tmp file keeps a half-written body from replacing the model until
        // the rename.
        File tmp = new File(target.getPath() + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // A non-200 answer, for example 404 or 500, fails this URL without logging, and the
            // loop tries the next.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                // The whole body is read into memory before it is written.
                out.write(MiscUtil.readAll(in));
            }
            // An empty body counts as a failure, as does a rename that does not succeed.
            return tmp.length() > 0 && tmp.renameTo(target);
        } catch (Exception e) {
            // Connect timeouts (10 s), read timeouts (30 s), malformed URLs and IO errors land
            // here; each is logged with its URL, and the partial tmp file is removed.
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "modelDownload", "url", url,
                    "error", e.toString());
            tmp.delete();
            return false;
        }
    }
}
