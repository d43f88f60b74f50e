/*
 * Runs the loading stage before a face, OCR or NFC verification starts. It checks the device, asks
 * the server for the init configuration, then validates and stores that configuration. It makes
 * sure a face model is available, can show a guide web page, requests permissions and finally
 * starts the next screen. All results pass through uiHandler on the main thread, and the flow
 * moves on only after two events have both arrived, in either order: the model check (message 916)
 * and the permission step (message 909). Every failure becomes a Z code sent to sendErrorCode,
 * which may show a message box before the result callback gets the code and the activity finishes.
 */
package com.veldavan.face.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import baseverify.ZimInitCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.config.Protocol;
import com.veldavan.face.config.WishConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.utils.NetworkPackUtil;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.ui.widget.ToygerWebView;
import com.veldavan.face.ui.widget.iOSLoadingView;
import com.veldavan.face.utils.ClientConfigUtil;
import com.veldavan.face.utils.EnvCheck;
import com.veldavan.face.utils.MobileUtil;
import com.veldavan.face.utils.ModelDownloadUtil;
import com.veldavan.face.utils.ProguardCheckUtil;
import com.veldavan.face.verify.IOcrResultCallback;
import com.veldavan.face.verify.IVerifyResultCallBack;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLoadingActivity extends FaceBaseActivity {

    /**
     * Receives the user's choice from showMessageBox: onOK runs for the confirm button and
     * onCancel for the cancel button.
     */
    public interface MessageBoxCB {
        void onOK();
        void onCancel();
    }

    public static final String TAG = FaceLoadingActivity.class.getSimpleName();

    /**
     * onCreate replaces this with the intent extra, which may be null. Only a case-insensitive
     * match of the landscape value in onInitDeviceSuccess picks the landscape activity; anything
     * else, null included, leads to portrait.
     */
    public String screenOrientation = "ext_params_val_screen_port";
    /* 授权引导页WebView */
    public ToygerWebView mAuthWebView;

    /**
     * Built on the thread that constructs the activity, which is the main thread, so every message
     * and posted runnable handled here runs on the UI thread. Codes 903, 909 and 916 are sent from
     * this class; the others are not sent here, and checkAuthShow gives this handler to the guide
     * web view.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        // These flags live in the callback object and are only read and written inside
        // handleMessage on the main thread, so they need no locking.
        public boolean hasCheckFaceModel = false;
        public boolean hasCheckInit = false;
        public boolean faceModelValid = false;

        // Waits until both the model check and the permission step have finished. Example: 909
        // arrives first while the model is still downloading, so the guide is hidden and the
        // spinner shown. When 916 arrives later with arg1 0, both flags are true and
        // onInitDeviceSuccess runs; with arg1 1 the model download failure code is sent instead.
        private void triggerVerifyFlow() {
            if (hasCheckFaceModel && hasCheckInit) {
                if (faceModelValid) {
                    onInitDeviceSuccess();
                } else {
                    sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_MODEL_DOWNLOAD_FAILED);
                }
            } else if (hasCheckInit) {
                if (mAuthWebView != null) {
                    mAuthWebView.setVisibility(View.GONE);
                }
                showiOSLoading(true);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Error path for every sendErrorCode call, so error handling always runs on the
                // main thread whatever thread reported the error.
                case 903: {
                    String errCode = (String)msg.obj;
                    onErrorCode(errCode);
                }
                break;

                // 906 means the close request came from the guide page, which changes the exit
                // code chosen in closeActivity.
                case 906: {
                    closeActivity(true);
                }
                break;

                case 907: {
                    String guidLog = (String)msg.obj;
                    onGuidLog(guidLog);
                }
                break;

                case 908: {
                    showLocalGuide();
                }
                break;

                // 915 and 905 both mean the user accepted on the guide page; 915 only adds a
                // suitable flag to the log before permissions are checked.
                case 915: {
                    guideAuthAccept(true);
                    checkAndRequestPermissions();
                }
                break;

                case 905: {
                    guideAuthAccept(false);
                    checkAndRequestPermissions();
                }
                break;

                // 909 marks the permission step as finished; checkAndRequestPermissions and
                // onRequestPermissionsEnd send it.
                case 909: {
                    hasCheckInit = true;
                    triggerVerifyFlow();
                }
                break;

                // arg1 0 from checkLocalModel means a usable model; any other value means the
                // download failed.
                case 916:
                    hasCheckFaceModel = true;
                    faceModelValid = msg.arg1 == 0;
                    triggerVerifyFlow();
                    break;

                default:
            }

            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /* 引导页WebView后退 */
    public boolean onAuthViewBack() {
        // Steps back through the guide page history first. Returns false when there is no web view
        // or no history, and the caller then treats the key as a request to leave.
        if (mAuthWebView != null && mAuthWebView.canGoBack()) {
            mAuthWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only opens the exit confirmation; the activity closes only after the user confirms.
        if (!onAuthViewBack()) {
            closeActivity(false);
        }
    }

    /**
     * 检测模型
     */
    private void checkLocalModel() {
        // One message is obtained up front and sent once on whichever path below is taken. arg1
        // starts at 0, meaning valid, and is set to 1 only when the download reports an error.
        final Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.what = 916;

        // NFC mode needs no face model, and a model bundled in assets needs no download, so both
        // report success at once.
        if (!ToygerConfig.getInstance().isNFCMode()) {
            if (!ModelDownloadUtil.hasAssetFaceModel(this)) {
                // A forced download clears any stored model first, so the hasLocalFaceModel check
                // below fails and a fresh download starts.
                if (ClientConfigUtil.forceModelDownload(ToygerConfig.getInstance().getAndroidClientConfig())) {
                    ModelDownloadUtil.cleanLocalModel(this);
                }

                if (!ModelDownloadUtil.hasLocalFaceModel(this)) {
                    // The download runs asynchronously, and its result reaches the flow only as
                    // message 916 through uiHandler.
                    ModelDownloadUtil.downloadFaceModelAsync(this, ClientConfigUtil.getModelFiles(ToygerConfig.getInstance().getAndroidClientConfig()),false, new APICallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            uiHandler.sendMessage(msg);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage, String errMsg) {
                            msg.arg1 = 1;
                            uiHandler.sendMessage(msg);
                        }
                    });
                } else {
                    uiHandler.sendMessage(msg);
                }
            } else {
                uiHandler.sendMessage(msg);
            }
        } else {
            uiHandler.sendMessage(msg);
        }
    }

    // 检测混淆
    private boolean checkProguard() {
        // Collects text from the class checks; any non-empty result means a required class was not
        // found.
        String classNotFoundException = "";

        if (ToygerConfig.getInstance().isOcrEnabled()) {
            classNotFoundException += ProguardCheckUtil.checkOcrClass();
        }
        // The wish check is skipped when the OCR check has already reported something.
        if (TextUtils.isEmpty(classNotFoundException) && null != ToygerConfig.getInstance().getWishConfig()) {
            classNotFoundException += ProguardCheckUtil.checkWishClass();
        }

        // One of the NFC and face checks always runs, whatever the earlier results.
        if (ToygerConfig.getInstance().isNFCMode()) {
            classNotFoundException += ProguardCheckUtil.checkJinlianClass();
        } else {
            classNotFoundException += ProguardCheckUtil.checkFaceClass();
        }

        // Returns true after finishing the activity with Z1038, which tells the caller to stop the
        // init flow.
        if(!TextUtils.isEmpty(classNotFoundException)) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "proguardCheck",
                    "classNotFoundException", classNotFoundException);
            sendResponseAndFinish("Z1038");
            return true;
        }

        return false;
    }

    private boolean facadeLibCheck() {
        // The shared C++ runtime is loaded before the toyger library, which may depend on it.
        // Throwable is caught because a missing library raises UnsatisfiedLinkError, which is an
        // Error rather than an Exception.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("toyger");
        } catch (Throwable exp) {
            RecordService.getInstance().recordException(exp);
            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_SDK_VALIDATE_ERROR_TOGYER);
            // true tells onInitDeviceSuccess to stop; the error code has already gone to the
            // handler.
            return true;
        }

        return false;
    }

    private void init() {
        // Rejects devices with a too-old OS or no front camera before any network call.
        EnvCheck.EnvErrorType envCheckRes = EnvCheck.check();
        if (EnvCheck.EnvErrorType.ENV_SUCCESS != envCheckRes) {
            if (EnvCheck.EnvErrorType.ENV_ERROR_LOW_OS == envCheckRes) {
                sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_OS_VERSION_LOW);
            } else if (EnvCheck.EnvErrorType.ENV_ERROR_NO_FRONT_CAMERA == envCheckRes) {
                sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NO_FRANT_CAMERA);
            }

            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "enviromentCheck", "result", "false");
            return;
        }

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "enviromentCheck", "result", "success");

        String zimId = ToygerConfig.getInstance().getZimId();
        // Meta info from the caller's intent is optional; without it an empty token is sent.
        String token = "";
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("toyger_meta_info")) {
            token = intent.getStringExtra("toyger_meta_info");
        }

        // The spinner stays visible while the network request, validation and model check run.
        showiOSLoading(true);

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "startNetInit",
                "zimId", zimId, "meta", token);
        // The returned map carries an APICallback under the key "callback", which is read back and
        // passed to zimInit at the end of this method. Both error callbacks forward their code
        // unchanged to sendErrorCode.
        Map<String, Object> reqData = NetworkPackUtil.packageZimInit(zimId, token, new ZimInitCallback() {
            @Override
            public void onError(String errCode, String errMsg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "netInitRes",
                        "netSuccess", "false", "code", String.valueOf(errCode), "msg", errMsg);
                sendErrorCode(errCode);
            }

            @Override
            public void onServerError(String inZcode, String inErrMsg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "netInitRes",
                        "status", inZcode, "msg", inErrMsg);
                sendErrorCode(inZcode);
            }

            @Override
            public void onSuccess(String protocol, String extParams, String wishConfigJson) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netInitRes", "netSuccess", "true");
                try {
                    Protocol cfg = JSON.parseObject(protocol, Protocol.class);
                    // The parsed object is filled in further from its own content field and from
                    // the separate extParams string before isValid is checked.
                    cfg.parse(cfg.content);
                    cfg.parseExtParams(extParams);

                    if (!cfg.isValid()) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netInitRes",
                                "parseResult", "false", "protocol", protocol);
                        sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                        return;
                    }

                    // At least one of the face client config and the document config must be
                    // present.
                    if (cfg.protocolContent == null || (cfg.protocolContent.androidClientConfig == null && cfg.protocolContent.androidDocConfig == null)) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "protocolContent",
                                "protocolContent", "null", "protocol", protocol);
                        sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                        return;
                    }

                    // A missing wish config is allowed and means the plain face flow. A present
                    // one turns on the stricter checks below, the storage check and the audio
                    // permission.
                    WishConfig wishConfig = JSONObject.parseObject(wishConfigJson, WishConfig.class);
                    if (null != wishConfig) {
                        // 如果协议不明确则正常流程走不进认证
                        if (wishConfig.wishContent == null || wishConfig.wishContent.size() == 0) {
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "protocolContent",
                                    "protocolContent", "wishContent null", "protocol", protocol);
                            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                            return;
                        } else {
                            for(int i = 0; i < wishConfig.wishContent.size(); i++) {
                                // Each wish entry must be non-null, have non-empty content and use
                                // one of the four recognize types. A null recognizeType also
                                // fails, because each equals call then returns false.
                                if (wishConfig.wishContent.get(i) == null || wishConfig.wishContent.get(i).content.size() == 0) {
                                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "protocolContent",
                                            "protocolContent", "wishContent item null", "protocol", protocol);
                                    sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                                    return;
                                } else {
                                    WishConfig.WishContent wishcfg = wishConfig.wishContent.get(i);
                                    if (!"readMode".equals(wishcfg.recognizeType)
                                            && !"qaMode".equals(wishcfg.recognizeType)
                                            && !"codeMode".equals(wishcfg.recognizeType)
                                            && !"registerMode".equals(wishcfg.recognizeType)) {
                                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "protocolContent",
                                                "protocolContent", "wishContent invalid type", "protocol", protocol);
                                        sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                                        return;
                                    }
                                }
                            }
                        }

                        // The wish flow also needs a voice config in the protocol content.
                        if (cfg.protocolContent.androidvoicecfg == null) {
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "protocolContent",
                                    "protocolContent", "wishContent voice null", "protocol", protocol);
                            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                            return;
                        }
                    }

                    // Both values are stored before checkProguard and checkLocalModel, because
                    // those read them back from ToygerConfig.
                    ToygerConfig.getInstance().setWishConfig(wishConfig);
                    ToygerConfig.getInstance().setAndroidClientProtocol(cfg);

                    //proguard
                    if (checkProguard()) {
                        return;
                    }

                    //开始check模型
                    checkLocalModel();

                    // Only a config with a coll section turns on file logging. Upload protocol 1
                    // additionally logs the full protocol text.
                    AndroidClientConfig uploadConfig = ToygerConfig.getInstance().getAndroidClientConfig();
                    if (null != uploadConfig && null != uploadConfig.getColl()) {
                        Integer uploadProtocol = uploadConfig.getColl().uploadProtocol;
                        // The null check comes first, so the Integer is unboxed only when it is
                        // present.
                        if (null != uploadProtocol && uploadProtocol == 1) {
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netInitRes", "protocol", protocol);
                        }

                        initNeedFileLog();
                    }
                    SgomInfoManager.updateSgomInfo(2030369949, null);
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netInitRes", "parseResult", "true");

                    // The wish flow needs at least Lollipop. Below KitKat it sends the OS-too-old
                    // code, KitKat up to Lollipop sends Z1029, and each code has its own message
                    // box. Otherwise free storage is checked before the guide step; the plain face
                    // flow goes straight to the guide step.
                    if (wishConfig != null) {
                        //检测系统版本号
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_OS_VERSION_LOW);
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            sendErrorCode("Z1029");
                        } else {
                            checkPhoneStorageFree();
                        }
                    } else {
                        checkAuthShow();
                    }
                } catch (Exception e) {
                    // A JSON parse failure or a null field read above lands here and is reported
                    // as the net init error.
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netInitRes", "parseSuccess", "false",
                            "protocol", protocol, "msg", Log.getStackTraceString(e));
                    sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
                }
            }
        });

        // The device token is added to the request only when it is non-empty.
        String deviceToken = ToygerConfig.getInstance().getYunDeviceToken();
        if (!TextUtils.isEmpty(deviceToken)) {
            reqData.put("deviceToken", deviceToken);
        }

        // Sends the request; the callback above runs when the answer arrives.
        BizRequestProxy.getInstance().zimInit(reqData, (APICallback) reqData.get("callback"));
    }

    private boolean initAuthWebView() {
        // Creates the web view once and adds it to the container; later calls reuse it and return
        // true.
        if (mAuthWebView == null) {
            FrameLayout authWebviewLayout = findViewById(R.id.fl_webview_container);
            try {
                mAuthWebView = new ToygerWebView(this, null);
                authWebviewLayout.addView(mAuthWebView);

                // With the render flag on, web view timers are resumed here and again in onResume.
                if (UICustomParams.OPEN_WEBVIEW_RENDER) {
                    if (mAuthWebView != null) {
                        mAuthWebView.resumeTimers();
                    }
                }

            } catch (Exception e) {
                // Creating a WebView can throw, and env priority then decides what happens.
                // Without it the flow ends with the web view lock code. With it the flow carries
                // on without a guide: the guide is marked accepted, the spinner hidden and
                // permissions requested.
                AndroidClientConfig config = ToygerConfig.getInstance().getAndroidClientConfig();
                boolean isEnableEnvPriority = ClientConfigUtil.enableEnvPriority(config);

                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "initAuthWebviewError",
                        "errMsg", Log.getStackTraceString(e), "ENABLE_ENV_PRIORITY",
                        null == config.clientExtParamStr ? "" : config.clientExtParamStr);
                if (!isEnableEnvPriority) {
                    sendResponseAndFinish(ToygerConst.ZcodeConstants.ZCODE_WEBVIEW_LOCK);
                } else {
                    guideAuthAccept(true);

                    showiOSLoading(false);
                    checkAndRequestPermissions();
                }
                // false tells the caller not to use the web view, because the flow has already
                // moved on or finished.
                return false;
            }
        }
        return true;
    }

    private void initNeedFileLog() {
        try {
            // The flag is set before initLogEnv, which reads it; any failure is logged and init
            // continues.
            RecordService.NEED_FILE_LOG = ClientConfigUtil.enableFileLog(ToygerConfig.getInstance().getAndroidClientConfig());
            RecordService.getInstance().initLogEnv();
        } catch (Throwable t) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "extParamsError", "errMsg", Log.getStackTraceString(t));
        }
    }

    private boolean isOCREnvReady() {
        // Returns true only when OCR is enabled and the OCR facade class can be loaded;
        // needCameraPermission uses this result.
        if (ToygerConfig.getInstance().isOcrEnabled()){
            try {
                Class<?> ocrClass = Class.forName("com.veldavan.face.ocr.verify.DTFOcrFacade");
                return ocrClass != null;
            } catch (Throwable t) {
                return false;
            }
        }

        return false;
    }

    private void onAuthWebDestroy() {
        // Runs from onDestroy; history is cleared before the view is destroyed.
        if (null != mAuthWebView) {
            mAuthWebView.clearHistory();
            mAuthWebView.destroy();
        }
    }

    private void onErrorCode(String errCode) {
        // An empty code is replaced by the system exception code, so the result callback always
        // gets a non-empty code.
        if (TextUtils.isEmpty(errCode)) {
            errCode = ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC;
        }

        // With message boxes on, the code is sent only after the user confirms. A code that
        // showErrorMsgBox has no box for is sent at once.
        if (ToygerConfig.getInstance().isUseMsgBox()) {
            final String _errCode = errCode;
            if (!showErrorMsgBox(errCode, new MessageBoxCB() {
                @Override
                public void onOK() {
                    sendResponseAndFinish(_errCode);
                }

                // Cancel leaves the box and the activity as they are.
                @Override
                public void onCancel() {
                }
            })) {
                sendResponseAndFinish(errCode);
            }
        } else {
            sendResponseAndFinish(errCode);
        }
    }

    private void onGuidLog(String log) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "guidPageLog", "guid_log", log);
    }

    /**
     * Starts the chosen verification and finishes this activity, unless a check fails first and an
     * error code is sent instead.
     */
    private void onInitDeviceSuccess() {
        Intent intent = null;

        if (ToygerConfig.getInstance().isNFCMode()) {
            // NFC mode needs an NFC-capable device; otherwise Z3003 is sent.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                sendErrorCode("Z3003");
                return;
            }

            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "startNFCAuthentication");
            try {
                // Finds the NFC facade by name and calls its static startNfc method with this
                // context. A failure is logged and the activity still finishes.
                Class<?> nfcClass = Class.forName("com.veldavan.face.nfc.verify.DTFNfcFacade");
                Method startNfcMethod = nfcClass.getDeclaredMethod("startNfc", Context.class);
                startNfcMethod.setAccessible(true);
                startNfcMethod.invoke(null, this);
            } catch (Exception t) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "nfcError", "status", Log.getStackTraceString(t));
            }
        } else {
            if (facadeLibCheck()) {
                return;
            }

            // Becomes true only when both reflective calls succeed. In that case the OCR facade
            // has started and no face activity is launched.
            boolean isOCRInit = false;
            if (ToygerConfig.getInstance().isOcrEnabled()) {
                try {
                    Class<?> ocrClass = Class.forName("com.veldavan.face.ocr.verify.DTFOcrFacade");
                    // The result callback is handed over before startOcr is called, so the OCR
                    // flow already has it when it starts.
                    Method updateOcrCallbackMethod = ocrClass.getDeclaredMethod("updateOcrCallback", IOcrResultCallback.class);
                    updateOcrCallbackMethod.setAccessible(true);
                    updateOcrCallbackMethod.invoke(null, ToygerConfig.getInstance().getOcrResultCallback());
                    Method startOcrMethod = ocrClass.getDeclaredMethod("startOcr", Context.class);
                    startOcrMethod.setAccessible(true);
                    startOcrMethod.invoke(null, this);
                    isOCRInit = true;
                } catch (Throwable t) {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ocrError",
                            "status", Log.getStackTraceString(t));
                }
            }

            // Face path: the landscape activity is used only for the landscape extra, portrait
            // otherwise. The comeFrom extra is passed through unchanged when present.
            if (!isOCRInit) {
                if (!TextUtils.isEmpty(screenOrientation) && screenOrientation.equalsIgnoreCase("ext_params_val_screen_land")) {
                    intent = new Intent(this, ToygerConfig.getInstance().getToygerLandActivityClz());
                }

                if (intent == null) {
                    intent = new Intent(this, ToygerConfig.getInstance().getToygerPortActivityClz());
                }

                String comeFrom = getIntent().getStringExtra("comeFrom");
                if (comeFrom != null) {
                    intent.putExtra("comeFrom", comeFrom);
                }
                startActivity(intent);
            }
        }

        // Reached on every path that did not return early, so the loading screen leaves the back
        // stack once the next step has started.
        finish();
    }

    /**
     * Re-posts itself to the UI thread when called from another thread, so finish and the result
     * callback always run on the main thread.
     */
    private void sendResponseAndFinish(final String errCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendResponseAndFinish(errCode);
                }
            });
            return;
        }

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "LoadingActivityFinish", "status", "exit");

        // The activity is finished before the callback gets the code; without a callback the
        // activity just closes.
        finish();
        IVerifyResultCallBack cb = ToygerConfig.getInstance().getResultCallBack();
        if (cb != null) {
            cb.sendResAndExit(errCode, "");
        }
    }

    /**
     * Only resource ids above zero are applied. A title or message of zero or less leaves that
     * text unchanged, and callers pass -1 for btnCancel to get a single-button box. Nothing is
     * shown when the layout has no overlay.
     */
    private void showMessageBox(int title, int msg, int btnOk, int btnCancel, final MessageBoxCB messageBoxCB) {
        // The spinner is hidden whenever a box is about to appear.
        showiOSLoading(false);

        CommAlertOverlay messageBoxOverlay = findViewById(R.id.message_box_overlay);
        if (messageBoxOverlay != null) {
            if (title > 0) {
                messageBoxOverlay.setTitleText(getString(title));
            }
            if (msg > 0) {
                messageBoxOverlay.setMessageText(getString(msg));
            }
            if (btnCancel > 0) {
                messageBoxOverlay.setButtonType(true);
                messageBoxOverlay.setCancelText(getString(btnCancel));
            } else {
                messageBoxOverlay.setButtonType(false);
            }

            if (btnOk > 0) {
                messageBoxOverlay.setConfirmText(getString(btnOk));
            }

            messageBoxOverlay.setVisibility(View.VISIBLE);
            // Both buttons forward to messageBoxCB; with a null callback they do nothing here.
            messageBoxOverlay.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
                @Override
                public void onConfirm() {
                    if (messageBoxCB != null) {
                        messageBoxCB.onOK();
                    }
                }

                @Override
                public void onCancel() {
                    if (messageBoxCB != null) {
                        messageBoxCB.onCancel();
                    }
                }
            });
        }
    }

    private void showiOSLoading(boolean show) {
        // Hiding uses INVISIBLE, so the view keeps its layout space.
        iOSLoadingView loadingView = findViewById(R.id.iOSLoadingView);
        if (loadingView != null) {
            if (show) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean checkAndRequestPermissions() {
        // When every permission is already granted, 909 is sent at once. Otherwise 909 comes from
        // onRequestPermissionsEnd once the request leaves nothing ungranted.
        boolean allGranted = super.checkAndRequestPermissions();
        if (allGranted) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "androidPermssion", "status",
                    "permissions already granted, enter sdk", "android_sdk", String.valueOf(Build.VERSION.SDK_INT));
            uiHandler.sendEmptyMessage(909);
        }
        return allGranted;
    }

    /**
     * 检测展示引导页
     */
    public void checkAuthShow() {
        // Re-posted to the main thread because this can be called from the network callback and it
        // touches views.
        if (Looper.myLooper() != Looper.getMainLooper())  {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkAuthShow();
                }
            });
            return;
        }

        // 是否展示引导页
        boolean startGuid = false;
        // "0" is the default suitable type, and it is also forced when TalkBack is on.
        String suitableType = "0";
        final AndroidClientConfig cfg = ToygerConfig.getInstance().getAndroidClientConfig();
        if (cfg != null) {
            // 处理suitable节点信息
            if (cfg.suitable != null) {
                if (cfg.suitable.containsKey("suitableType") && !MobileUtil.isTalkBackOn(FaceLoadingActivity.this)) {
                    suitableType = cfg.suitable.get("suitableType");
                } else {
                    suitableType = "0";
                }
                // The chosen type is stored even when it is "0".
                ToygerConfig.getInstance().setSuitableType(suitableType);

                // 对提示语进行处理，增加一份dtf节点提示语
                if (!TextUtils.equals(suitableType, "0")) {
                    // The map is turned into JSON text and parsed back in order to rename keys.
                    // Example: a key "voiceUrl" becomes "dtf" and "voiceSig" becomes "sigdtf".
                    // Because this is a plain text replace, the same words inside values are
                    // renamed too.
                    JSONObject suitableObject = (JSONObject) JSONObject.toJSON(cfg.suitable);
                    String prompts = suitableObject.toString().replace("voiceUrl", "dtf")
                            .replace("voiceSig", "sigdtf");
                    cfg.suitable = JSONObject.parseObject(prompts, HashMap.class);
                }
            }

            // 是否展示导航页
            if (cfg.getNavi() != null && cfg.getNavi().isEnable() && !TextUtils.isEmpty(cfg.getNavi().getUrl())) {
                // The guide is shown only when the navi section is enabled and has a non-empty
                // URL. If the web view setup fails, the flow has already moved on, so nothing more
                // is done here.
                if (!initAuthWebView()) {
                    return;
                }
                if (mAuthWebView != null) {
                    // The page gets this handler so that its messages reach handleMessage.
                    mAuthWebView.setHandler(uiHandler);

                    // Query parameters pass the status bar height, only when it is positive, and
                    // the suitable type. Example: height 24 and type "0" append
                    // statusBarHeightdp=24&suitableType=0.
                    Uri.Builder uriBuilder = Uri.parse(cfg.getNavi().getUrl()).buildUpon();
                    int statusBarHeight = DisplayUtil.getStatusBarHeight(FaceLoadingActivity.this);
                    if(statusBarHeight > 0){
                        uriBuilder.appendQueryParameter("statusBarHeightdp",
                                Integer.toString(statusBarHeight));
                    }
                    uriBuilder.appendQueryParameter("suitableType", suitableType);
                    String url = uriBuilder.toString();
                    mAuthWebView.loadUrl(url);
                    mAuthWebView.setVisibility(View.VISIBLE);
                    startGuid = true;
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "initToygerUI", "startGuid", "true", "url", url);
                }
            }

        }

        // Without a guide the flow goes straight to permissions. With a guide, permissions are
        // requested when the page sends 915 or 905.
        if (!startGuid) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "initToygerUI", "startGuid", "false");
            checkAndRequestPermissions();

            // 做后兼容处理，清理剩余的特殊类型
            if (TextUtils.equals("2", suitableType)) {
                // Type "2" is kept only while a guide page is shown; otherwise the stored type
                // falls back to "0".
                ToygerConfig.getInstance().setSuitableType("0");
            }
        }
    }

    /**
     * 检测手机内存，进入下一页
     */
    public void checkPhoneStorageFree(){
        // The default of 100 MB passes the check when StatFs is not used, either before Jelly Bean
        // MR2 or when it throws.
        long memorySize = 100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                // Free bytes on the data partition, in whole megabytes. Example: 83,886,080 bytes
                // gives 80, which is below 100 and ends with Z1034.
                memorySize = stat.getAvailableBytes() / 1024L / 1024L;
            } catch (Throwable t) {

            }
        }

        if(memorySize < 100){
            sendErrorCode("Z1034");
        } else {
            checkAuthShow();
        }
    }

    /**
     * 弹出退出确认框
     */
    public void closeActivity(final boolean fromAuthView){
        // The wish flow uses its own dialog texts for the exit box.
        WishConfig wishConfig = ToygerConfig.getInstance().getWishConfig();
        final boolean isWish = null != wishConfig;
        int title = isWish ? R.string.dtf_wish_dlg_exit_title : R.string.dtf_message_box_title_exit_tip;
        int msg = isWish ? R.string.dtf_wish_dlg_exit_msg : R.string.dtf_message_box_message_exit_tip;
        int btnOk = isWish ? R.string.dtf_wish_dlg_exit : R.string.dtf_message_box_btn_ok_tip;
        int btnCancel = isWish ? R.string.dtf_wish_dlg_exit_cancel : R.string.dtf_message_box_btn_cancel_tip;

        showMessageBox(title, msg, btnOk, btnCancel, new MessageBoxCB() {
            @Override
            public void onOK() {
                // Exit from the guide page sends the not-authorized code; exit from the back key
                // sends the user-back code. Cancel keeps the user where they are.
                if (fromAuthView) {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "guidPageClose");
                    sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_NOT_AUTH);
                } else {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "homeBack");
                    sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void guideAuthAccept(boolean fromSuitableClick) {
        // The guide is hidden only while some permission is still ungranted; with everything
        // granted it stays visible until the flow moves on.
        if (mAuthWebView != null && genUnGrantedToygerPermissions().size() > 0) {
            mAuthWebView.setVisibility(View.GONE);
        }

        if (fromSuitableClick) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "guidPage", "action",
                    "click auth", "suitable", "true");
        } else {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "guidPage", "action", "click auth");
        }
    }

    @Override
    public boolean needAudioPermission() {
        // 感知流程才需要录音
        return ToygerConfig.getInstance().getWishConfig() != null;
    }

    @Override
    public boolean needCameraPermission() {
        // The camera is requested only on the face path. NFC needs none, and when the OCR facade
        // can be loaded the camera is not requested here either.
        if (!ToygerConfig.getInstance().isNFCMode()) {
            if (isOCREnvReady()) { // 判断OCR
                return false;
            }

            return true;
        } else { // 判断NFC
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetLanguage(true);

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "lifeCycle", TAG, "onCreate");
        SgomInfoManager.updateSgomInfo(-940345500, null);

        // Below Android O the screen is locked to portrait in code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The extra overwrites the default value and may be null.
            screenOrientation = intent.getStringExtra("ext_params_key_screen_orientation");
        }

        setContentView(R.layout.dtf_activity_face_loading);

        DisplayUtil.immersiveStatusBar(getWindow());
        // init runs after setContentView because it looks up the spinner, and later the web view
        // container, in this layout.
        init();
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the base class teardown.
        onAuthWebDestroy();
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "lifeCycle", TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsEnd(List<String> ungrantedPermissions) {
        // Only the first ungranted permission decides the code. Example: [CAMERA, RECORD_AUDIO]
        // gives the camera code, [RECORD_AUDIO, CAMERA] the audio code. An empty or null list
        // means success and sends 909.
        if(ungrantedPermissions != null && ungrantedPermissions.size() > 0){
            String dangerousPermission = ungrantedPermissions.get(0);
            if (Manifest.permission.RECORD_AUDIO.equals(dangerousPermission)) {
                sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NO_AUDIO_PERMISSION);
            } else {
                sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NO_CAMERA_PERMISSION);
            }
        } else {
            uiHandler.sendEmptyMessage(909);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes web view timers when the render flag is set.
        if (UICustomParams.OPEN_WEBVIEW_RENDER) {
            if (mAuthWebView != null) {
                mAuthWebView.resumeTimers();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "lifeCircle", TAG, "onStart");
    }

    /**
     * Can be called from any thread: the code travels as message 903 and is handled on the main
     * thread by onErrorCode.
     */
    public void sendErrorCode(String errCode) {
        Message msg = Message.obtain();
        msg.what = 903;
        msg.obj = errCode;
        uiHandler.sendMessage(msg);
    }

    /**
     * Maps a code to one message box and returns true, or returns false when the code has no box.
     * Every box built here has only a confirm button. Example: ZCODE_OS_VERSION_LOW gets the
     * wish-specific texts when a wish config exists, and the generic not-supported texts
     * otherwise.
     */
    public boolean showErrorMsgBox(String errCode, MessageBoxCB messageBoxCB) {
        if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NETWORK_TIMEOUT)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NETWORK_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_MODEL_DOWNLOAD_FAILED)) {
            showMessageBox(R.string.dtf_message_box_title_network, R.string.dtf_message_box_message_network, R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);

        } else if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_NO_DEVICE)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_OPEN_FAILED)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_STREAM_ERROR)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NO_FRANT_CAMERA)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_OS_VERSION_LOW)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_UNSUPPORTED_CPU)) {
            if (null != ToygerConfig.getInstance().getWishConfig() && errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_OS_VERSION_LOW)) { // 特定调整
                showMessageBox(R.string.dtf_wish_message_box_title_sys_not_support,
                        R.string.dtf_wish_message_box_message_system_not_support,
                        R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);
            } else if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_OPEN_FAILED)) {
                showMessageBox(R.string.dtf_message_box_title_camera_open_fial, R.string.dtf_message_box_message_reopen,
                        R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);
            } else {
                showMessageBox(R.string.dtf_message_box_title_not_support, R.string.dtf_message_box_message_not_support, R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);
            }
        } else if (errCode.equalsIgnoreCase("Z1029")) {
            showMessageBox(R.string.dtf_wish_message_box_title_sys_not_support,
                    R.string.dtf_wish_message_box_message_screen_not_support,
                    R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);

        } else if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NO_CAMERA_PERMISSION)
                || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NO_AUDIO_PERMISSION)) {
            // Permission failures in the wish and face flows differ only in the title.
            if (null != ToygerConfig.getInstance().getWishConfig()) {
                // 感知部分，申请录音+相机权限失败
                showMessageBox(R.string.dtf_wish_message_box_title_failed,
                        R.string.dtf_wish_message_box_message_permission_not_granted,
                        R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);
            } else {
                // 人脸部分，申请录音+相机权限失败
                showMessageBox(R.string.dtf_face_message_box_title_failed,
                        R.string.dtf_wish_message_box_message_permission_not_granted,
                        R.string.dtf_message_box_btn_ok_tip, -1, messageBoxCB);
            }
        }  else if (errCode.equalsIgnoreCase("Z1034")) {
            showMessageBox(R.string.dtf_wish_message_box_title_failed,
                    R.string.dtf_wish_message_box_message_space_not_enough,
                    R.string.dtf_message_box_btn_exit, -1, messageBoxCB);
        } else {
            return false;
        }

        return true;
    }

    public void showLocalGuide() {
        // Logs the action and shows the guide web view, creating it through initAuthWebView when
        // needed.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "guidPage", "action", "load local page");
        initAuthWebView();
        if (mAuthWebView != null) {
            mAuthWebView.setVisibility(View.VISIBLE);
            mAuthWebView.loadUrl("");
        }
    }
}
