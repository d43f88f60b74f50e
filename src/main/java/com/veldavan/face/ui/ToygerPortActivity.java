/*
 * Runs one face capture in a single pass. onCreate builds a full-screen preview with a tip bar and
 * opens the front camera, the first surfaceChanged starts the preview and takes one JPEG, upload
 * sends it, and once the upload succeeds validate asks the server for the verify result. Every
 * outcome, including camera failures and the back key, ends in sendResult, which hands a result
 * code to ToygerConfig.sendResAndExit on the UI thread. The pictureTaken flag keeps the capture to
 * one shot, and onDestroy releases the camera.
 */
package com.veldavan.face.ui;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.ValidateParams;
import com.veldavan.face.network.upload.FileUploadManager;
import com.veldavan.face.network.utils.NetworkPackUtil;
import com.veldavan.face.utils.EnvCheck;

import java.util.Map;

/**
 * Face capture screen: opens the front camera, takes one picture once the preview runs, uploads it
 * and validates the verify with the server.
 */
public class ToygerPortActivity extends FaceBaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = ToygerPortActivity.class.getSimpleName();
    private Camera camera;
    /**
     * True once a capture has started; nothing resets it, so the screen takes at most one picture.
     */
    private boolean pictureTaken = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        root.addView(createTipView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "lifeCycle", TAG, "onCreate");
        try {
            // Opened in onCreate so that a failure ends the verify before any preview runs; camera
            // then stays null and surfaceChanged returns at once.
            camera = Camera.open(EnvCheck.frontCameraId());
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            sendResult(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_OPEN_FAILED);
            return;
        }
        notifyStep("cameraOpen");
    }

    /**
     * The caller's custom fragment view, or the default tip in the progress colour.
     */
    private View createTipView() {
        Class<? extends IDTFragment> fragmentClz = ToygerConfig.getInstance().getUiCustomFragment();
        if (fragmentClz != null) {
            try {
                // If the fragment class cannot be created or its onCreateView throws, the error is
                // logged and the default tip is used instead.
                return fragmentClz.newInstance().onCreateView(this);
            } catch (Exception e) {
                RecordService.getInstance().recordException(e);
            }
        }
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(20);
        tip.setBackgroundColor(Color.WHITE);
        // Null or empty settings fall back to black text and the built-in tip string.
        tip.setTextColor(TextUtils.isEmpty(UICustomParams.FACE_PROGRESS_COLOR) ? Color.BLACK
                : Color.parseColor(UICustomParams.FACE_PROGRESS_COLOR));
        tip.setText(TextUtils.isEmpty(UICustomParams.TOP_TIP_TEXT) ? getString(R.string.dtf_face_capture_tip)
                : UICustomParams.TOP_TIP_TEXT);
        return tip;
    }

    private void notifyStep(String step) {
        IDTUIListener listener = ToygerConfig.getInstance().getUiCustomListener();
        if (listener != null) {
            listener.onStep(step);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged can run more than once for one surface, for example on a size change; the
        // flag and a null camera both make those later calls return.
        if (camera == null || pictureTaken) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set before takePicture so that even a takePicture that throws counts as the single
            // attempt.
            pictureTaken = true;
            // Only the JPEG callback is given; the shutter and raw callbacks are null, so data
            // holds the JPEG bytes.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    notifyStep("pictureTaken");
                    upload(data);
                }
            });
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            sendResult(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_STREAM_ERROR);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void upload(byte[] jpeg) {
        // The file is named after the verify, for example zimId abc gives abc_face.jpg, and is
        // queued as file index 0.
        String fileName = ToygerConfig.getInstance().getZimId() + "_face.jpg";
        FileUploadManager.getInstance().init();
        FileUploadManager.getInstance().addUploadFile(0, "face", fileName, jpeg);
        FileUploadManager.getInstance().startUploadFiles(this, new FileUploadManager.IUploadListener() {
            @Override
            public boolean onUploadSuccess(int fileIdx, String bucketName, String ossKey) {
                return true;
            }

            @Override
            public boolean onUploadError(int fileIdx, String bucketName, String ossKey, String msg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "faceUpload", "file", ossKey, "msg", msg);
                return false;
            }

            @Override
            public void onFinish(int uploadAll, int successAll) {
                // Validation starts only when every queued file succeeded; with this single file,
                // 1 of 1 validates and 0 of 1 ends with the upload error code.
                if (successAll == uploadAll) {
                    validate();
                } else {
                    sendResult(ToygerConst.ZcodeConstants.ZCODE_NET_UPLOAD_IMAGE_ERROR);
                }
            }
        });
    }

    /**
     * Outcomes are mapped as NfcReadActivity.doVerify maps them.
     */
    private void validate() {
        notifyStep("verifying");
        ValidateParams params = new ValidateParams()
                .setZimId(ToygerConfig.getInstance().getZimId())
                .setContext(this)
                .setMetaInfo(ToygerConfig.getInstance().getMetaInfo())
                .setProtocolContent(ToygerConfig.getInstance().getClientProtocolContent())
                .setDeviceToken(ToygerConfig.getInstance().getYunDeviceToken())
                .setAppidToken(ToygerConfig.getInstance().getApdidDeviceToken());
        // packageZimValidate builds the request map from params, and the map also carries the
        // response handler under the key callback, which is read back below for zimValidate.
        Map<String, Object> map = NetworkPackUtil.packageZimValidate(params, false, new ZimValidateCallback() {
            @Override
            public void onSuccess() {
                sendResult(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS);
            }

            @Override
            public void onNextVerify(int zimCode, String msg) {
                // The server's next-step code is passed on as its decimal string, so 7 becomes
                // "7".
                sendResult("" + zimCode);
            }

            @Override
            public void onValidateFail(String code, String msg, String response) {
                // The server's code is appended to a fixed prefix, so each failure reason stays
                // distinct in the result.
                sendResult(ToygerConst.ZcodeConstants.ZCODE_VERIFY_FAIL_PREFIX + code);
            }

            @Override
            public void onServerError(String code, String msg) {
                sendResult(code);
            }

            @Override
            public void onError(String code, String msg) {
                // A rate-limit code passes through unchanged so the caller can tell it apart;
                // every other error becomes the generic verify error code.
                sendResult(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT.equals(code) ? ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT
                        : ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_ERROR);
            }
        });
        BizRequestProxy.getInstance().zimValidate(map, (APICallback<Map<String, Object>>) map.get("callback"));
    }

    @Override
    public void onBackPressed() {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "captureBack");
        // Does not call super, so the activity is not finished here; leaving goes through
        // sendResAndExit like every other outcome.
        sendResult(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
    }

    /**
     * runOnUiThread runs the exit at once on the UI thread and posts it from any other thread, so
     * camera and network callbacks can call this directly.
     */
    private void sendResult(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToygerConfig.getInstance().sendResAndExit(ToygerPortActivity.this, code, "");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Frees the camera for other apps; the null field makes any later surfaceChanged return at
        // once.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
