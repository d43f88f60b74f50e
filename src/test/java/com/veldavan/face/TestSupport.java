package com.veldavan.face;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.veldavan.face.api.DTFacade;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.api.DTFacadeExt;
import com.veldavan.face.api.DTResponse;
import com.veldavan.face.api.IDTCallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.ui.ZimActivityLifeCircle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.concurrent.Callable;

import verifyserver.VerifyServer;

/**
 * Shared by the tests: one server stand-in, the SDK's static state reset, and waiting for the
 * background work and main-thread messages of a flow.
 */
public class TestSupport {
    private static VerifyServer server;
    private static String baseUrl;

    public static synchronized String serverUrl() throws Exception {
        if (baseUrl == null) {
            server = new VerifyServer(new File("stubs/server/certify-ids.json"));
            baseUrl = server.start(0);
        }
        return baseUrl;
    }

    public static VerifyServer server() throws Exception {
        serverUrl();
        return server;
    }

    /**
     * A loopback URL where nothing listens.
     */
    public static String deadUrl() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    public static void useNetworkEnv(String safUrl, String safBackupUrl, String dnsUrls) {
        ToygerConfig.getInstance().setNetworkEnv(null);
        DTFacadeExt.updateNetworkEnv("{\"safUrl\":\"" + safUrl + "\",\"safBackupUrl\":\"" + safBackupUrl
                + "\",\"appKey\":\"test-key\",\"appSecret\":\"test-secret\",\"dnsUrls\":" + dnsUrls + "}");
    }

    /**
     * Resets what one verify leaves in static state and points the SDK at the server stand-in.
     */
    public static void reset() throws Exception {
        ZimActivityLifeCircle.getInstance().finishActivity();
        DTFacade.isInited = false;
        DTFacadeBuilder.s_instance = null;
        BizRequestProxy.getInstance().setBizRequest(null);
        useNetworkEnv(serverUrl(), serverUrl(), "{}");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * Runs main-thread messages until the condition holds, for at most 30 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the screen that from starts, checks its class and creates it.
     */
    public static <T extends Activity> T next(Activity from, Class<T> clz) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(clz.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(clz, intent[0]).setup().get();
    }

    /**
     * Keeps the last response a verify hands to its callback.
     */
    public static class ResultHolder implements IDTCallback {
        public volatile DTResponse response;

        @Override
        public void response(DTResponse response) {
            this.response = response;
        }

        public DTResponse await() throws Exception {
            waitFor(() -> response != null);
            return response;
        }
    }
}
