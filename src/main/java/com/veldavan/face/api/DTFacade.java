/*
 * Runs the face-verification flow. Static init sets up networking, logging, the SDK checks and the
 * device token once per process. getMetaInfo builds a JSON description of the app and device, and
 * verify checks state, applies UI options from extParams and starts FaceLoadingActivity. The
 * result returns through a callback placed in ToygerConfig, which calls sendResponse. sendResponse
 * maps the result string to a numeric code, logs it, hands it to the caller's IDTCallback and
 * releases the per-session state. isInited and deviceToken are static and shared by all instances,
 * and verify refuses to start until init has succeeded.
 */
package com.veldavan.face.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.facadeverify.R;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.ui.FaceLoadingActivity;
import com.veldavan.face.ui.UICustomParams;
import com.veldavan.face.ui.ZimActivityLifeCircle;
import com.veldavan.face.utils.LocalPreferencesUtil;
import com.veldavan.face.utils.ModelDownloadUtil;
import com.veldavan.face.utils.ProguardCheckUtil;
import com.veldavan.face.verify.IVerifyResultCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTFacade {
    /**
     * Caller's context, held weakly so an Activity can still be collected; verify prefers it when
     * launching, so no new task is needed if it is an Activity.
     */
    public WeakReference<Context> startContext;
    /**
     * Application context taken from the constructor argument, or null when that argument was
     * null; verify checks it before anything else.
     */
    public Context ctx;
    /**
     * Becomes true only after init passes both checks; later init calls return 0 at once, and
     * verify refuses to run while it is false.
     */
    public static boolean isInited = false;
    /**
     * Callback for the current verify; sendResponse clears it after delivering, so any later
     * response for the same session reaches no one.
     */
    public IDTCallback zimCallback = null;
    /**
     * Shared token written by init, verify and getMetaInfo, and later by the asynchronous token
     * callbacks, which store an empty string on error.
     */
    public static String deviceToken;

    public DTFacade(Context ctx) {
        this.startContext = new WeakReference<>(ctx);
        // The application context outlives any Activity, so keeping it does not pin the caller's
        // screen in memory.
        this.ctx = ctx != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * 获取SDK meta信息
     * 可用于预初始化SDK:在SDK初始化后，立即获取meta信息，可以耗时初始化提前
     *
     * @return json 格式的 meta 信息
     */
    public static String getMetaInfo(Context inputContext, Map<String, Object> initParams) {
        // Initializes lazily so meta info can be asked for before an explicit init; the return
        // code of init is not checked here.
        if (inputContext != null && !isInited) {
            init(inputContext, initParams);
        }
        Context ctx = inputContext != null ? inputContext.getApplicationContext() : inputContext;
        JSONObject metaInfo = new JSONObject();

        // Reads the token synchronously when none is stored yet or when the asynchronous fetch
        // failed and left an empty string.
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = SgomInfoManager.getTokenResult(ctx);
        }
        metaInfo.put("apdidToken", deviceToken);
        metaInfo.put("appName", ctx == null ? "" : ctx.getPackageName());

        String versionName = "";
        // Any failure, including a null context, leaves appVersion as an empty string.
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            // ignore
        }

        metaInfo.put("appVersion", versionName);
        metaInfo.put("deviceModel", Build.MODEL);
        metaInfo.put("deviceType", "android");
        metaInfo.put("osVersion", Build.VERSION.RELEASE);
        metaInfo.put("bioMetaInfo", "7.0.0:393216,0");
        metaInfo.put("zimVer", "1.0.0");
        metaInfo.put("sdkVersion", "2.2.8.1");
        // A null context reports "N", the same as a device without NFC.
        metaInfo.put("nfcSupport", ctx != null && ctx.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_NFC) ? "Y" : "N");
        try {
            metaInfo.put("voiceSdkVersion", "1.0.0");
        } catch (Throwable e) {
            RecordService.getInstance().recordException(e);
        }

        // securityVersion is added only when initEnv returns non-empty text.
        String securityMetaInfo = SgomInfoManager.initEnv();
        if (!TextUtils.isEmpty(securityMetaInfo)) {
            metaInfo.put("securityVersion", securityMetaInfo);
        }
        String metaInfoStr = metaInfo.toJSONString();
        // The JSON is cached in ToygerConfig as well as returned; the token callback calls this
        // method again, so the cached copy follows token changes.
        ToygerConfig.getInstance().setMetaInfo(metaInfoStr);
        return metaInfoStr;
    }

    /**
     * 更新WeakReference中的context
     */
    public void updateContext(Context context) {
        // The old reference is cleared before it is replaced, and any error is swallowed, leaving
        // the previous reference in place.
        try {
            if (null != startContext) {
                startContext.clear();
            }
            this.startContext = new WeakReference<>(context);
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * 初始化事前认证SDK及事中SDK
     * SDK API -- 1
     *
     * @return int
     * eg :
     * -1  :  参数错误
     * -2  :  SO文件校验失败
     * -3  :  Class混淆检查失败
     */
    public static int init(Context inputContext, Map<String, Object> initParams) {
        // A null context fails at once, before any global state changes.
        if (null == inputContext) {
            return -1;
        }
        //init LocalPreferencesUtil
        LocalPreferencesUtil.init(inputContext);
        // The preferences are initialized even on repeat calls, because that call comes before
        // this early return.
        if (isInited) {
            return 0;
        }
        Context ctx = inputContext.getApplicationContext();
        // Defaults to true, and only a Boolean under "isIPv6" overrides it: the string "false" is
        // ignored and keeps the dual-stack hosts.
        boolean isIPv6 = true;
        if (initParams != null && initParams.containsKey("isIPv6")) {
            Object isipv6 = initParams.get("isIPv6");
            if (isipv6 instanceof Boolean) {
                isIPv6 = (Boolean) isipv6;
            }
        }
        //初始化网络环境
        DTFacadeExt.initNetwork(isIPv6);
        //初始化网络代理
        DTFacadeExt.initNetworkProxy(ctx);

        // The package name serves as the logging workspace id.
        String workspaceId = ctx.getPackageName();
        //init Log
        RecordService.getInstance().initSDK(ctx, workspaceId);

        // The class check (-3) runs before the native library check (-2); either failure leaves
        // isInited false, so the next call repeats the whole setup.
        String proguardClassException = ProguardCheckUtil.getInitClassCheckError();
        if (!TextUtils.isEmpty(proguardClassException)) {
            return -3;
        }
        String errorStr = DTFacadeExt.validateSdk();
        if (!TextUtils.isEmpty(errorStr)) {
            return -2;
        }
        // Once both checks pass, the rest registers SgomInfoManager's error reporting with the log
        // service and starts the device token fetch.
        isInited = true;
        SgomInfoManager.setContext(ctx, new SgomInfoManager.IReport() {
            @Override
            public void onReport(String type, String... params) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, type, params);
            }

            @Override
            public void onException(Throwable tr) {
                RecordService.getInstance().recordException(tr);
            }
        });

        SgomInfoManager.initEnv();
        //init Apdid
        deviceToken = DTFacadeExt.initApdid(ctx, new APICallback<String>() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;
            }

            @Override
            public void onError(String code, String msg, String requestId) {
                deviceToken = "";
            }
        });
        DTFacadeFaceExt.initOthers(ctx, isIPv6);
        return 0;
    }

    /**
     * 预下载权重配置
     */
    public static void preload(Context inputCtx, Map<String, Object> initParams, APICallback<String> callback) {
        // With no context the callback, if any, gets "NULL-PARAMS" and nothing is downloaded.
        if (null == inputCtx) {
            if (null != callback) {
                callback.onError("NULL-PARAMS", null, null);
            }
            return;
        }
        //Init LocalPreferencesUtil
        LocalPreferencesUtil.init(inputCtx);
        Object urlObject = null;
        if (initParams != null) {
            urlObject = initParams.get("modelURL");
        }
        List<String> urlList = new ArrayList<>();
        // Only a String under "modelURL" is used; any other value passes an empty list to the
        // downloader.
        if (urlObject instanceof String)
            urlList.add((String) urlObject);
        ModelDownloadUtil.downloadFaceModelAsync(inputCtx, urlList, true, callback);
    }

    /**
     * 启动刷脸页面
     *  SDK API -- 2
     * @param showNotificationPage  是否显示meta info 问题告知页面
     */
    public void verify(final String certifyId, boolean showNotificationPage, HashMap<String, String> extParams, IDTCallback zimCallback) {
        // The callback is stored first so that every early exit below can reach the caller through
        // sendResponse, which also releases session state.
        this.zimCallback = zimCallback;
        if (ctx == null) {
            sendResponse(certifyId, ToygerConst.ZcodeConstants.ZCODE_NO_CONTEXT);
            return;
        }
        //Init Log
        RecordService.getInstance().init(ctx, certifyId);
        // Guards run in order: class lookup (reported as Z1038), native library check (its own
        // error string becomes the reason), init flag, then certifyId. Each guard sends exactly
        // one response.
        String exceptionStr = ProguardCheckUtil.getClassFoundError();
        if (TextUtils.isEmpty(exceptionStr)) {
            exceptionStr = DTFacadeExt.checkClass();
        }
        if (!TextUtils.isEmpty(exceptionStr)) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "proguardCheck",
                    "classNotFoundException", exceptionStr);
            sendResponse(certifyId, "Z1038");
            return;
        }
        String errorStr = DTFacadeExt.validateSdk();
        if (!TextUtils.isEmpty(errorStr)) {
            sendResponse(certifyId, errorStr);
            return;
        }
        if (!isInited) {
            sendResponse(certifyId, ToygerConst.ZcodeConstants.ZCODE_NO_INSTALLED);
            return;
        }
        if (null == certifyId || certifyId.isEmpty()) {
            sendResponse(certifyId, ToygerConst.ZcodeConstants.ZCODE_CERTIFYID_ERROR);
            return;
        }

        //init Apdid
        deviceToken = DTFacadeExt.initApdid(ctx, new APICallback<String>() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;
            }

            @Override
            public void onError(String code, String msg, String requestId) {
                deviceToken = "";
            }
        });
        DTFacadeFaceExt.init();
        DTFacadeWishExt.init();

        // If a verify screen is already open, this caller gets the busy code, that screen is
        // finished and the work state reset, and no second session starts.
        if (ZimActivityLifeCircle.getInstance().hasVerifyActivity()) {
            sendResponse(certifyId, ToygerConst.ZcodeConstants.ZCODE_ZIM_IS_BUSY);
            ZimActivityLifeCircle.getInstance().finishActivity();
            DTFacadeFaceExt.initWorkState();
            return;
        }
        //初始化网络代理
        DTFacadeExt.initNetworkProxy(ctx);
        //初始化刷脸状态
        DTFacadeFaceExt.initWorkState();
        // The certifyId is also kept as the ToygerConfig zim id; the result callback reads it back
        // as the msg for sendResponse.
        FaceDataFrameInfo.info_cache = certifyId;
        String token = deviceToken;
        // Logs whether a token is available now; it can still be empty while the asynchronous
        // fetch is running.
        if (TextUtils.isEmpty(token)) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "verifyGetSession", "status", "false", "token", token);
        } else {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "verifyGetSession", "status", "true", "token", token);
        }
        ToygerConfig.getInstance().setAndroidClientProtocol(null);
        ToygerConfig.getInstance().setZimId(certifyId);
        ToygerConfig.getInstance().setContext(ctx);
        SgomInfoManager.updateSgomInfo(1544293176, null);

        FaceDataFrameInfo.info_got = false;
        ToygerConfig.getInstance().setUseMsgBox(showNotificationPage);
        // With null extParams all UICustomParams keep their values from earlier sessions. A colour
        // is kept only if Color.parseColor accepts it: "#FF0000" is stored, while "#12" or an
        // empty value resets it to null.
        if (null != extParams) {
            if (extParams.containsKey("ext_params_key_ocr_bottom_button_color")) {
                String colorValue = extParams.get("ext_params_key_ocr_bottom_button_color");
                if (!TextUtils.isEmpty(colorValue)) {
                    try {
                        Color.parseColor(colorValue);
                        UICustomParams.OCR_BOTTOM_COLOR = colorValue;
                    } catch (Exception e) {
                        UICustomParams.OCR_BOTTOM_COLOR = null;
                    }
                } else {
                    UICustomParams.OCR_BOTTOM_COLOR = null;
                }
            }
            if (extParams.containsKey("ext_params_key_face_progress_color")) {
                String colorValue = extParams.get("ext_params_key_face_progress_color");
                if (!TextUtils.isEmpty(colorValue)) {
                    try {
                        Color.parseColor(colorValue);
                        UICustomParams.FACE_PROGRESS_COLOR = colorValue;
                    } catch (Exception e) {
                        UICustomParams.FACE_PROGRESS_COLOR = null;
                    }
                } else {
                    UICustomParams.FACE_PROGRESS_COLOR = null;
                }
            }
            // Only the matching index sets the tip text; any other value leaves the previous text
            // unchanged.
            if (extParams.containsKey("ext_params_key_top_tip_index")) {
                String tipIndex = extParams.get("ext_params_key_top_tip_index");
                if (!TextUtils.isEmpty(tipIndex)) {
                    if (tipIndex.equalsIgnoreCase("ext_params_key_tip_index_tt")) {
                        UICustomParams.TOP_TIP_TEXT = ctx.getString(R.string.dtf_tantan_top_tip_text);
                    }
                }
            }
            // An absent key resets webview rendering to false; only "true", in any case, enables
            // it.
            if (extParams.containsKey("ext_params_key_open_webview_render")) {
                String openWebviewRender = extParams.get("ext_params_key_open_webview_render");
                if ("true".equalsIgnoreCase(openWebviewRender)) {
                    UICustomParams.OPEN_WEBVIEW_RENDER = true;
                } else {
                    UICustomParams.OPEN_WEBVIEW_RENDER = false;
                }
            } else {
                UICustomParams.OPEN_WEBVIEW_RENDER = false;
            }
        }
        // Meta info is rebuilt here so the intent carries the newest token.
        String metaInfo = getMetaInfo(ctx, null);
        // Launches from the weakly held caller context if it is still alive, otherwise from the
        // application context.
        Context outerContext = null;
        if (null == startContext) {
            outerContext = ctx;
        } else {
            outerContext = startContext.get();
        }
        if (null == outerContext) {
            outerContext = ctx;
        }
        Intent loadingIntent = new Intent(outerContext, FaceLoadingActivity.class);
        loadingIntent.putExtra("toyger_meta_info", metaInfo);

        if (null != extParams && extParams.containsKey("ext_params_key_screen_orientation")) {
            loadingIntent.putExtra("ext_params_key_screen_orientation", extParams.get("ext_params_key_screen_orientation"));
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a context that
        // is not an Activity.
        if (!(outerContext instanceof Activity)) {
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        loadingIntent.putExtra("comeFrom", DTFacade.class.getName());
        // The flow's final message returns here and is sent with the stored zim id; the token
        // argument is not forwarded.
        ToygerConfig.getInstance().setResultCallBack(new IVerifyResultCallBack() {
            @Override
            public void sendResAndExit(String message, String token) {
                sendResponse(ToygerConfig.getInstance().getZimId(), message);
            }
        });
        // The extension gets the facade, the params and the intent before the screen starts.
        DTFacadeFaceExt.initCallBack(this, extParams, loadingIntent);
        outerContext.startActivity(loadingIntent);
    }

    /**
     * 内部调用
     */
    public void sendResponse(String msg, String asyncRPCResult) {
        // An empty result becomes the system-exception code, so the mapping below always has a
        // value.
        if (TextUtils.isEmpty(asyncRPCResult)) {
            asyncRPCResult = ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC;
        }
        if (zimCallback != null) {
            DTResponse result = new DTResponse();
            result.reason = asyncRPCResult;
            result.msg = msg;
            result.deviceToken = ToygerConfig.getInstance().getApdidDeviceToken();
            // Lets the face extension add its fields before the code is set.
            DTFacadeFaceExt.updateResult(result);
            // Success gives 1000. The fail prefix gives 2006, and "prefix|R" sets reason to R
            // while "prefix|R|S" keeps the whole string. The network family and "2002" give 2002,
            // user back or not authorized give 1003, "2003" gives 2003, and anything else gives
            // 1001.
            if (asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS)) {
                result.code = 1000;//标识刷脸成功，退出给客户
            } else if (asyncRPCResult.startsWith(ToygerConst.ZcodeConstants.ZCODE_VERIFY_FAIL_PREFIX)) {
                String[] resultParts = asyncRPCResult.split("\\|");
                if (2 == resultParts.length) {
                    result.reason = resultParts[1];
                }
                result.code = 2006;
            } else if (asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_UPLOAD_IMAGE_ERROR) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_ERROR) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NETWORK_TIMEOUT) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NETWORK_ERROR) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_OSS_TOKEN_INVALID) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT) ||
                    asyncRPCResult.equalsIgnoreCase("2002") ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_MODEL_DOWNLOAD_FAILED)) {
                result.code = 2002;//网络错误，退出给用户
            } else if (asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_USER_BACK) ||
                    asyncRPCResult.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_USER_NOT_AUTH)) {
                result.code = 1003;//用户主动退出给客户
            } else if (asyncRPCResult.equalsIgnoreCase("2003")) {
                result.code = 2003;
            } else {
                result.code = 1001;//统一失败code
            }

            // Logged as alternating key and value strings.
            List<String> infos = new ArrayList<>();
            infos.add("code");
            infos.add(String.valueOf(result.code));
            infos.add("reason");
            infos.add(result.reason);
            infos.add("msg");
            infos.add(result.msg);
            // When no model is bundled in assets, also logs where the model came from: the saved
            // URL, else the path of a valid local model file, else the literal "modelUrl".
            if (!ModelDownloadUtil.hasAssetFaceModel(ctx)) {
                String modelUrl = LocalPreferencesUtil.getString("modelUrl", null);
                if (null == modelUrl) {
                    File validFaceModelFile = ModelDownloadUtil.chooseValidFaceModel(ctx);
                    modelUrl = validFaceModelFile != null ? validFaceModelFile.getAbsolutePath() : "modelUrl";
                }
                infos.add("modelUrl");
                infos.add(modelUrl);
            }
            //record the final result
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "finalResult",
                    infos.toArray(new String[infos.size()]));
            zimCallback.response(result);
        }
        // Cleanup runs even without a callback. It ends the log session, releases SgomInfoManager
        // and the extension and drops the ToygerConfig listeners, so the facade is ready for
        // another verify.
        RecordService.getInstance().zimEnd();
        SgomInfoManager.release();
        DTFacadeFaceExt.release();
        ToygerConfig.getInstance().setResultCallBack(null);
        ToygerConfig.getInstance().setUiCustomListener(null);
        zimCallback = null;
    }

    /**
     * SDK释放
     */
    public void release() {
        // Clears only the weak reference; the application context and static state stay as they
        // are.
        try {
            if (null != this.startContext) {
                this.startContext.clear();
            }
        } catch (Throwable t) {
            //ignore
        }
    }
}
