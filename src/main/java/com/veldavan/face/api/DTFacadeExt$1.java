/*
 * Receives the asynchronous device token result from SgomInfoManager and stores it in
 * ToygerConfig, an empty string on failure. It logs the outcome with the elapsed time and forwards
 * it to the optional APICallback. On both paths it ends by rebuilding the cached meta info.
 */
package com.veldavan.face.api;

import android.content.Context;
import android.os.Message;

import com.alipay.zoloz.toyger.SgomInfoManager;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;

// Instantiated by name from the native initApdid
public final class DTFacadeExt$1 implements SgomInfoManager.ITokenUpdate {
    public final long startTime;
    public final APICallback apiCallback;
    public final Context context;

    public DTFacadeExt$1(long startTime, APICallback pureDTCallback, Context ctx) {
        this.startTime = startTime;
        this.apiCallback = pureDTCallback;
        this.context = ctx;
    }

    @Override
    public void onUpdate(Message message) {
        // obj and what are read before recycle(), because a recycled Message is cleared and can be
        // handed out again.
        String apdidToken = (String) message.obj;
        int what = message.what;
        message.recycle();
        // Milliseconds since startTime, which is supplied by the creator of this object.
        long costTime = System.currentTimeMillis() - startTime;
        // A non-zero what means failure; that number goes to onError as a string, e.g. what 3
        // gives code "3".
        if (what != 0) {
            ToygerConfig.getInstance().setApdidDeviceToken("");
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "deviceTokenInit",
                    "status", "false", "errCode", String.valueOf(what), "initCost",
                    String.valueOf(costTime));
            if (null != apiCallback) {
                apiCallback.onError(String.valueOf(what), null, null);
            }
        } else {
            ToygerConfig.getInstance().setApdidDeviceToken(apdidToken);
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "deviceTokenInit",
                    "status", "true", "initCost", String.valueOf(costTime));
            if (null != apiCallback) {
                apiCallback.onSuccess(apdidToken);
            }
        }
        // Runs on both paths so the cached meta info reflects the new token or its absence.
        DTFacade.getMetaInfo(context, null);
    }
}
