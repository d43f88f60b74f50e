/*
 * Holds the face-specific hooks that DTFacade calls. They register the activity lifecycle tracker
 * once per application, record the capture activity classes in ToygerConfig, start and release the
 * file upload manager, log the start of a verify, and fill in a result's missing device token.
 */
package com.veldavan.face.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.upload.FileUploadManager;
import com.veldavan.face.ui.ToygerLandActivity;
import com.veldavan.face.ui.ToygerPortActivity;
import com.veldavan.face.ui.ZimActivityLifeCircle;

import java.util.HashMap;

/**
 * The face part of DTFacade: its screens, the activity tracking and the per-verify work state.
 */
public class DTFacadeFaceExt {

    /**
     * This remembers the application that last received the lifecycle callbacks, so repeated init
     * calls do not register them again.
     */
    private static Application sRegisteredApp;

    public static void initOthers(Context ctx, boolean isIPv6) {
        Context app = ctx.getApplicationContext();
        // A context whose application is not an Application gets no registration, but init still
        // runs below.
        if (app instanceof Application && app != sRegisteredApp) {
            ((Application) app).registerActivityLifecycleCallbacks(ZimActivityLifeCircle.getInstance());
            sRegisteredApp = (Application) app;
        }
        init();
    }

    /**
     * Registers the face capture screens that the loading screen opens.
     */
    public static void init() {
        ToygerConfig.getInstance().setToygerActivityClz(ToygerPortActivity.class, ToygerLandActivity.class);
    }

    public static void initWorkState() {
        FileUploadManager.getInstance().init();
    }

    public static void initCallBack(DTFacade facade, HashMap<String, String> extParams, Intent loadingIntent) {
        // A null extParams is recorded as an empty string, so the event always has both keys.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "verifyStart", "zimId",
                ToygerConfig.getInstance().getZimId(), "extParams", extParams == null ? "" : extParams.toString());
    }

    /**
     * Without a security-SDK token the result carries the device token instead.
     */
    public static void updateResult(DTResponse result) {
        // A null or empty token is replaced; the result can still be null if asyncYunDeviceToken
        // has not finished yet.
        if (TextUtils.isEmpty(result.deviceToken)) {
            result.deviceToken = ToygerConfig.getInstance().getYunDeviceToken();
        }
    }

    public static void release() {
        FileUploadManager.getInstance().release();
    }
}
