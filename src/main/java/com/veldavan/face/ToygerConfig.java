/*
 * Holds the state of the current verify in one shared instance: its context, zim id, meta info,
 * parsed server protocol, wish config, network environment, device tokens, result and UI
 * callbacks, and the face capture activity classes. Setup code fills it in through the setters.
 * Later code reads the protocol through getClientProtocolContent, getAndroidClientConfig and
 * getAndroidDocConfig, and each of these returns null when any link above it is missing. There is
 * no locking; only yunDeviceToken is volatile, because asyncYunDeviceToken writes it from an
 * executor thread. sendResAndExit closes the calling screen and passes the result to the
 * registered callback.
 */
package com.veldavan.face;

import android.app.Activity;
import android.content.Context;

import com.alipay.zoloz.toyger.SgomInfoManager;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Protocol;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.config.WishConfig;
import com.veldavan.face.network.model.NetworkEnv;
import com.veldavan.face.thread.ThreadControl;
import com.veldavan.face.utils.ClientConfigUtil;
import com.veldavan.face.verify.IOcrResultCallback;
import com.veldavan.face.verify.IVerifyResultCallBack;

/**
 * Process-wide state of the current verify: the server protocol, tokens, callbacks and the screens
 * to open.
 */
public class ToygerConfig {

    /**
     * The instance is created eagerly, and every caller shares it, so a new verify overwrites
     * these fields instead of getting a fresh object.
     */
    private static final ToygerConfig sInstance = new ToygerConfig();

    public static ToygerConfig getInstance() {
        return sInstance;
    }

    private Context context;
    private String zimId;
    private String metaInfo;
    private Protocol protocol;
    private WishConfig wishConfig;
    private NetworkEnv networkEnv;
    private boolean useMsgBox;
    private String suitableType = "0";
    private String apdidDeviceToken;
    /**
     * The field is volatile so that readers on other threads see the token written by the executor
     * task without any locking.
     */
    private volatile String yunDeviceToken;
    private IVerifyResultCallBack resultCallBack;
    private IOcrResultCallback ocrResultCallback;
    private IDTUIListener uiCustomListener;
    private Class<? extends IDTFragment> uiCustomFragment;
    /**
     * The portrait and landscape classes are only ever set together, through setToygerActivityClz.
     */
    private Class<? extends Activity> toygerPortActivityClz;
    private Class<? extends Activity> toygerLandActivityClz;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getZimId() {
        return zimId;
    }

    public void setZimId(String zimId) {
        this.zimId = zimId;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
    }

    public void setAndroidClientProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public ProtocolContent getClientProtocolContent() {
        // A null protocol gives null here instead of throwing, and the two config getters below
        // build on that.
        return protocol == null ? null : protocol.protocolContent;
    }

    public AndroidClientConfig getAndroidClientConfig() {
        ProtocolContent content = getClientProtocolContent();
        return content == null ? null : content.androidClientConfig;
    }

    public AndroidDocConfig getAndroidDocConfig() {
        ProtocolContent content = getClientProtocolContent();
        return content == null ? null : content.androidDocConfig;
    }

    /**
     * NFC document verification is asked for by a doc config in the protocol.
     */
    public boolean isNFCMode() {
        // Only the presence of a doc config counts, not its contents, so even an empty doc config
        // turns on NFC mode.
        return getAndroidDocConfig() != null;
    }

    public boolean isOcrEnabled() {
        return ClientConfigUtil.isEnabled(getAndroidClientConfig(), "ENABLE_OCR");
    }

    public WishConfig getWishConfig() {
        return wishConfig;
    }

    public void setWishConfig(WishConfig wishConfig) {
        this.wishConfig = wishConfig;
    }

    public NetworkEnv getNetworkEnv() {
        return networkEnv;
    }

    public void setNetworkEnv(NetworkEnv networkEnv) {
        this.networkEnv = networkEnv;
    }

    public boolean isUseMsgBox() {
        return useMsgBox;
    }

    public void setUseMsgBox(boolean useMsgBox) {
        this.useMsgBox = useMsgBox;
    }

    public void setSuitableType(String suitableType) {
        this.suitableType = suitableType;
    }

    public String getApdidDeviceToken() {
        return apdidDeviceToken;
    }

    public void setApdidDeviceToken(String apdidDeviceToken) {
        this.apdidDeviceToken = apdidDeviceToken;
    }

    public String getYunDeviceToken() {
        return yunDeviceToken;
    }

    /**
     * Fetches the device token in the background; getYunDeviceToken returns it once it is there.
     */
    public void asyncYunDeviceToken() {
        // The context is copied into a final local, so the task uses the context current at call
        // time even if setContext runs before it does.
        final Context ctx = context;
        ThreadControl.sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Until this write happens, getYunDeviceToken returns the previous value, which is
                // null on the first call.
                yunDeviceToken = SgomInfoManager.getTokenResult(ctx);
            }
        });
    }

    public IVerifyResultCallBack getResultCallBack() {
        return resultCallBack;
    }

    public void setResultCallBack(IVerifyResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    public IOcrResultCallback getOcrResultCallback() {
        return ocrResultCallback;
    }

    public IDTUIListener getUiCustomListener() {
        return uiCustomListener;
    }

    public void setUiCustomListener(IDTUIListener uiCustomListener) {
        this.uiCustomListener = uiCustomListener;
    }

    public Class<? extends IDTFragment> getUiCustomFragment() {
        return uiCustomFragment;
    }

    public void setUiCustomFragment(Class<? extends IDTFragment> uiCustomFragment) {
        this.uiCustomFragment = uiCustomFragment;
    }

    public Class<? extends Activity> getToygerPortActivityClz() {
        return toygerPortActivityClz;
    }

    public Class<? extends Activity> getToygerLandActivityClz() {
        return toygerLandActivityClz;
    }

    public void setToygerActivityClz(Class<? extends Activity> port, Class<? extends Activity> land) {
        this.toygerPortActivityClz = port;
        this.toygerLandActivityClz = land;
    }

    /**
     * Finishes the calling screen, if it is one, and hands the code to the verify's result
     * callback.
     */
    public void sendResAndExit(Context ctx, String code, String token) {
        // Only an Activity context is finished; an application context is simply passed over.
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
        // The callback is read once into a local, so a concurrent setResultCallBack(null) cannot
        // land between the null check and the call.
        IVerifyResultCallBack cb = resultCallBack;
        if (cb != null) {
            // If no callback is registered, the result is dropped without any notice.
            cb.sendResAndExit(code, token);
        }
    }
}
