/*
 * Static helpers behind DTFacade. They keep the network environment in ToygerConfig, wire
 * BizRequestProxy to a request implementation, generate the device token in native code, report
 * crashes, set custom UI hooks and check at runtime that a required native library loads. The
 * static initializer loads this class's own native library, so first use of any member loads it
 * before initApdid can run.
 */
package com.veldavan.face.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.NetworkPresenter;
import com.veldavan.face.network.model.NetworkEnv;
import com.veldavan.face.utils.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java2jni_do_not_delete_this.java2jni_do_not_delete_this_library_zkfv_1fj;

public class DTFacadeExt {
    /**
     * Http通信 - 初始化网络环境
     */
    public static void initNetwork(boolean isIPv6) {
        // Runs only when no environment exists. isIPv6 picks the dual-stack host pair, and both
        // the primary and backup hosts map to the same list of two fallback hosts.
        if(ToygerConfig.getInstance().getNetworkEnv() == null) {
            NetworkEnv networkEnv = new NetworkEnv();
            networkEnv.safUrl = isIPv6 ? "https://cloudauth-dualstack.aliyuncs.com" : "https://cloudauth.aliyuncs.com";
            networkEnv.safBackupUrl = isIPv6 ? "https://cloudauth-dualstack.cn-beijing.aliyuncs.com" : "https://cloudauth.cn-beijing.aliyuncs.com";
            networkEnv.appKey = new String(MiscUtil.base64Decode("YOUR_APP_KEY_BASE64"));
            networkEnv.appSecret = "YOUR_APP_SECRET";
            networkEnv.dnsUrls = new HashMap<>();
            List<String> backupUrls = new ArrayList<>();
            backupUrls.add("https://auth.yunverify.com");
            backupUrls.add("https://pop.yuncloudauth.com");
            networkEnv.dnsUrls.put(networkEnv.safUrl, backupUrls);
            networkEnv.dnsUrls.put(networkEnv.safBackupUrl, backupUrls);
            ToygerConfig.getInstance().setNetworkEnv(networkEnv);
        }
    }

    /**
     * Http通信 - 初始化网络代理
     */
    public static void initNetworkProxy(Context ctx) {
        // The default NetworkPresenter is installed only when isDTReady reports false.
        if (!BizRequestProxy.getInstance().isDTReady()) {
            BizRequestProxy.getInstance().setBizRequest(new NetworkPresenter());
        }
        // The environment goes under "networkEnv" only when one exists, otherwise an empty map is
        // passed. This runs from both init and every verify.
        Map<String, Object> initParams = new HashMap<>();
        if(ToygerConfig.getInstance().getNetworkEnv() != null) {
            initParams.put("networkEnv", ToygerConfig.getInstance().getNetworkEnv());
        }
        BizRequestProxy.getInstance().initNetwork(ctx,initParams);
    }

    /**
     * 生成 apdidToken
     */
    public native static String initApdid(Context inputCtx, APICallback<String> pureDTCallback);

    /**
     * 上传Apm日志
     */
    public static void reportCrash(String crashInfo, IDTCrashCallback svrCallback) {
        // The crash text is logged as an event first, and then the log upload is started with the
        // given callback.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "appCrash", "crashInfo", crashInfo);
        RecordService.getInstance().reportCrash(svrCallback);
    }

    /**
     * 如果使用自定义Fragment进行识别，传递Class
     */
    public static void setCustomFragment(Class<? extends IDTFragment> fragmentProvider) {
        ToygerConfig.getInstance().setUiCustomFragment(fragmentProvider);
    }

    /**
     * 自定义UI, 设置监听时机
     */
    public static void setCustomUIListener(IDTUIListener uiListener) {
        ToygerConfig.getInstance().setUiCustomListener(uiListener);
    }

    /**
     * 更新网络环境配置
     */
    public static void updateNetworkEnv(String networkEnvJson) {
        // Empty input is ignored. The parsed environment is discarded unless safUrl, safBackupUrl,
        // appKey and appSecret are all present. Parse errors are swallowed, so the previous
        // environment stays in effect.
        if (TextUtils.isEmpty(networkEnvJson)) {
            return;
        }
        try {
            NetworkEnv networkEnv = JSONObject.parseObject(networkEnvJson, NetworkEnv.class);
            if (null == networkEnv.safUrl || null == networkEnv.safBackupUrl || null == networkEnv.appKey || null == networkEnv.appSecret) {
                return;
            }
            // A missing dnsUrls gets the same two fallback hosts as initNetwork, for both the
            // primary and the backup host.
            if (null == networkEnv.dnsUrls) {
                networkEnv.dnsUrls = new HashMap<>();
                List<String> backupUrls = new ArrayList<>();
                backupUrls.add("https://auth.yunverify.com");
                backupUrls.add("https://pop.yuncloudauth.com");
                networkEnv.dnsUrls.put(networkEnv.safUrl, backupUrls);
                networkEnv.dnsUrls.put(networkEnv.safBackupUrl, backupUrls);
            }
            ToygerConfig.getInstance().setNetworkEnv(networkEnv);
        } catch (Throwable t) {
            //ignore
        }
    }


    static {
        // Runs when the class is first used, before any native method such as initApdid is
        // reached.
        java2jni_do_not_delete_this_library_zkfv_1fj.loadLibrary();
    }

    /**
     * sdk校验
     */
    public static String validateSdk() {
        //AF  校验
        try {
            // If the library loads, the result is an empty string. If it fails, the exception is
            // logged and an error code is returned, which init maps to -2 and verify sends as the
            // reason.
            System.loadLibrary("aliyunaf");
        } catch (Throwable t) {
            RecordService.getInstance().recordException(t);
            // af det fail
            return ToygerConst.ZcodeConstants.ZCODE_SDK_VALIDATE_ERROR_AF;
        }
        return "";
    }

    /**
     * Always empty, so this check never stops verify.
     */
    public static String checkClass() {
        return "";
    }
}
