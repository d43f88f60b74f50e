/*
 * Robolectric tests of the facade's entry points against the local test server: init, the
 * meta-info JSON, model preload and crash reporting. setUp resets the SDK's static state before
 * each test, so the tests do not depend on their order. Preload and crash reporting finish off the
 * test thread, so those tests poll their recorded outcome with waitFor.
 */
package com.veldavan.face.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.TestSupport;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.utils.LocalPreferencesUtil;
import com.veldavan.face.utils.ModelDownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DTFacadeTest {
    private Context context;

    /**
     * Keeps what an APICallback heard, as "ok:<result>" or "error:<code>".
     */
    private static class Outcome implements APICallback<String> {
        volatile String value;

        @Override
        public void onSuccess(String result) {
            value = "ok:" + result;
        }

        @Override
        public void onError(String code, String msg, String type) {
            value = "error:" + code;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initLoadsNativeLibrariesAndReturnsZero() {
        // A null context is rejected with -1, while a real context returns 0 even with a null
        // second argument.
        assertEquals(0, DTFacade.init(context, null));
        assertEquals(-1, DTFacade.init(null, null));
    }

    @Test
    public void metaInfoCarriesTheDeviceTokenAppAndNfcSupport() {
        JSONObject meta = JSON.parseObject(DTFacade.getMetaInfo(context, null));
        // The device token must be exactly 64 characters long.
        assertEquals(64, meta.getString("apdidToken").length());
        assertEquals(context.getPackageName(), meta.getString("appName"));
        assertEquals("N", meta.getString("nfcSupport"));

        // nfcSupport follows the package manager's NFC feature flag: N while the shadow lacks it,
        // Y once it is reported.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertEquals("Y", JSON.parseObject(DTFacade.getMetaInfo(context, null)).getString("nfcSupport"));
    }

    @Test
    public void preloadDownloadsTheModelThatVerifyLooksFor() throws Exception {
        // preload takes the URL from the modelURL key; the test server serves this path.
        String url = TestSupport.serverUrl() + "/files/dtf_face_model.dat";
        Map<String, Object> params = new HashMap<>();
        params.put("modelURL", url);
        Outcome outcome = new Outcome();
        DTFacade.preload(context, params, outcome);
        TestSupport.waitFor(() -> outcome.value != null);

        assertTrue(outcome.value.startsWith("ok:"));
        assertTrue(ModelDownloadUtil.hasLocalFaceModel(context));
        // After a successful download, the source URL is recorded under modelUrl.
        assertEquals(url, LocalPreferencesUtil.getString("modelUrl", null));
    }

    @Test
    public void preloadWithoutContextOrUrlFails() throws Exception {
        Outcome outcome = new Outcome();
        // Null arguments fail at once, before any background work, so no wait is needed here.
        DTFacade.preload(null, null, outcome);
        assertEquals("error:NULL-PARAMS", outcome.value);

        outcome.value = null;
        // With a context but no modelURL, the failure arrives later from the background download
        // task, so this case waits.
        DTFacade.preload(context, new HashMap<>(), outcome);
        TestSupport.waitFor(() -> outcome.value != null);
        assertEquals("error:NO-URL", outcome.value);
    }

    @Test
    public void reportCrashUploadsTheRecordedLogs() throws Exception {
        DTFacade.init(context, null);
        String[] heard = new String[1];
        // The listener's answer is recorded as success:msg, and the server's log list must then
        // hold an appCrash line containing the reported text.
        DTFacadeExt.reportCrash("boom at line 7", (success, msg) -> heard[0] = success + ":" + msg);
        TestSupport.waitFor(() -> heard[0] != null);

        assertTrue(heard[0].startsWith("true:"));
        assertTrue(TestSupport.server().getLogs().stream().anyMatch(
                line -> line.contains("appCrash") && line.contains("boom at line 7")));

        // Both hosts point at a port where nothing listens, and the proxy is rebuilt so it reads
        // the new env, so the crash upload fails with Z1050.
        TestSupport.useNetworkEnv(TestSupport.deadUrl(), TestSupport.deadUrl(), "{}");
        DTFacadeExt.initNetworkProxy(context);
        heard[0] = null;
        DTFacadeExt.reportCrash("again", (success, msg) -> heard[0] = success + ":" + msg);
        TestSupport.waitFor(() -> heard[0] != null);
        assertEquals("false:Z1050", heard[0]);
    }
}
